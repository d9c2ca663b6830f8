/*
 * String constants naming the keys for token, branch name, id and image, voucher and client
 * voucher values, so code storing a value and code reading it share one key.
 */
package com.selnenia.bankofbeirut.checkinandwin.local.objects;

public class BundleExtras {
    public static String EXTRA_ACCESS_TOKEN ="extra.access.tocken";
    public static String EXTRA_BRANCH_NAME ="extra.branch.name";
    public static String EXTRA_BRANCH_ID ="extra.branch.id";
    public static String EXTRA_BRANCH_IMAGE ="extra.branch.image";
    public static String EXTRA_VOUCHER ="extra.voucher";
    public static String EXTRA_CLIENT_VOUCHER_ID ="extra.client.voucher.id";
    public static String EXTRA_CLIENT_VOUCHER ="extra.client.voucher";

}
