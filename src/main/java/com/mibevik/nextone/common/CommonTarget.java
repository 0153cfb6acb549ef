/*
 * Computes a daily step target from the stored role, height, weight and strength, returning -1
 * when any of them is missing or empty.
 */
package com.mibevik.nextone.common;

import android.content.Context;

public class CommonTarget {
    public static int getTarget(Context context) {
        String rolesStr = CommonUtils.getStrFromSP(context,"roles_new");
        // An empty roles_new falls back to the roles key.
        if(rolesStr == null || "".equals(rolesStr)){
            rolesStr = CommonUtils.getStrFromSP(context,"roles");
        }

        String heightStr = CommonUtils.getStrFromSP(context, "height");
        String weightStr = CommonUtils.getStrFromSP(context, "weight");
        String strengthStr = CommonUtils.getStrFromSP(context, "strength");

        int target = -1;
        if (rolesStr != null && !"".equals(rolesStr) && heightStr != null
                && !"".equals(heightStr) && weightStr != null
                && !"".equals(weightStr) && strengthStr != null
                && !"".equals(strengthStr)) {
            // Non-numeric stored values make Integer.parseInt throw NumberFormatException.
            int roles = Integer.parseInt(rolesStr);
            int height = Integer.parseInt(heightStr);// cm
            int weight = Integer.parseInt(weightStr);// kg
            int strength = Integer.parseInt(strengthStr);
            String unitStr = CommonUtils.getStrFromSP(context,"unit");
            // Only height is converted for the in unit, truncating: 70 becomes 177.
            if (unitStr != null && "in".equals(unitStr)) {
                // in 转成 cm
                height = (int) (height * 2.54);
            }

            double rightWeight = 0;

            if (roles == 0) {// 女
                rightWeight = (height - 70) * 0.6;
            } else {// 男
                rightWeight = (height - 80) * 0.7;
            }
            // Strength values other than 1, 2 or 3 keep the 1.3 factor.
            float strengthNum = 1.3f;
            switch (strength) {
                case 1:// slow
                    strengthNum = 1.3f;
                    break;
                case 2:// normal
                    strengthNum = 1.1f;
                    break;
                case 3:// faster
                    strengthNum = 1.0f;
                    break;
                default:
                    break;
            }
            // The sum is truncated, then rounded down to a multiple of 50: role 1, height 175,
            // weight 70, strength 2 give ideal weight 66.5 and 5000+3.5*1.1*200=5770, so 5750,
            // inside the 3000 to 15000 clamp.
            target = (int) (5000 + ((weight - rightWeight) * strengthNum *
                    200)) / 50 * 50;// step
            if (target < 3000) {
                target = 3000;
            } else if (target > 15000) {
                target = 15000;
            }
        }

        return target;
    }
}
