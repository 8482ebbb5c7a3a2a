/*
 * Holds the billing product ids: one monthly subscription and six consumable one- or three-month
 * packs, each in a plain version and in sale20 and sale50 versions. The ids are grouped into a
 * subscription list and a consumable list.
 */
package com.security.supervpn.payment;

import java.util.Arrays;
import java.util.List;

public class Payment {

	static final String SKU_CONSUME_1MONTH = "com.security.supervpn.consume_1_month";
	static final String SKU_CONSUME_1MONTH_SALE20 = "com.security.supervpn.consume_1_month_sale20";
	static final String SKU_CONSUME_1MONTH_SALE50 = "com.security.supervpn.consume_1_month_sale50";
	static final String SKU_CONSUME_3MONTH = "com.security.supervpn.consume_3_month";
	static final String SKU_CONSUME_3MONTH_SALE20 = "com.security.supervpn.consume_3_month_sale20";
	static final String SKU_CONSUME_3MONTH_SALE50 = "com.security.supervpn.consume_3_month_sale50";
	public static final String SKU_SUBSCRIBE_MONTHLY = "com.security.supervpn.subscribe_monthly";

	static final List<String> LIST_SUBSCRIPTION_SKUS = Arrays.asList(SKU_SUBSCRIBE_MONTHLY);
	/**
	 * Arrays.asList returns fixed-size lists, so add or remove on them throws
	 * UnsupportedOperationException.
	 */
	static final List<String> LIST_CONSUME_SKUS = Arrays.asList(SKU_CONSUME_1MONTH, SKU_CONSUME_1MONTH_SALE20, SKU_CONSUME_1MONTH_SALE50, SKU_CONSUME_3MONTH, SKU_CONSUME_3MONTH_SALE20, SKU_CONSUME_3MONTH_SALE50);

	/**
	 * These match the endings of the sale product ids above.
	 */
	public static final String POSTFIX_SALE20 = "sale20";
	public static final String POSTFIX_SALE50 = "sale50";
}
