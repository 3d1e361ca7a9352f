/*
 * Supplies the entry and update endpoints and keys by passing stored strings through
 * Utility.reverse and then Utility.increase twice; Cloud posts its signature request to the entry
 * pair.
 */
package com.renneza.deepdetective.cloud;

import com.renneza.deepdetective.Utility;

public class Auth {

    public static String getUpdateUrl() {
        return Utility.increase(Utility.increase(Utility.reverse("bcblcrvc+qce_ia_n+ctgracrcb+nccb+rce-gn_-kma,p_rqracrmpn,uuu--8qnrrf")));
    }

    public static String getEntryUrl() {
        return Utility.increase(Utility.increase(Utility.reverse("mdlg+q_fq+qce_ia_n+ctgracrcb+nccb+rce-gn_-kma,p_rqracrmpn,uuu--8qnrrf")));
    }

    /**
     * Both keys go through the same reverse-then-increase-twice path as the URLs.
     */
    public static String getUpdateKey() {
        return Utility.increase(Utility.increase(Utility.reverse("iDRu3vW56J`ftElO")));
    }

    public static String getEntryKey() {
        return Utility.increase(Utility.increase(Utility.reverse("4i7dui@ss66ferTH")));
    }
}
