package cn.m4399.recharge.provider;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Channel ids shared across the SDK. CARD_SET holds the card ids, and SMS_EXTENTION is not among
 * them.
 */
public class PayCONST {

	/** The extra direct SMS channel. */
	public static final int SMS_EXTENTION = 78;

	/** The card channels. */
	public static final Set<Integer> CARD_SET = new HashSet<Integer>(Arrays.asList(72, 73, 74, 75, 222));
}
