package com.zentemex.acnmobile.common.util;

import com.zentemex.acnmobile.common.entity.PdfDocument;

import java.util.Comparator;

/**
 * Orders PDF documents by numeric id. Ids that are not numbers sort after the numbers, by their
 * text.
 */
public class PdfComparator implements Comparator<PdfDocument> {

	@Override
	public int compare(final PdfDocument object1, final PdfDocument object2) {
		try {
			final int n1 = Integer.parseInt(object1.getId());
			final int n2 = Integer.parseInt(object2.getId());
			if (n1 > n2) {
				return 1;
			} else if (n1 < n2) {
				return -1;
			} else {
				return 0;
			}
		} catch (final NumberFormatException e) {
			final boolean number1 = object1.getId().matches("-?\\d+");
			final boolean number2 = object2.getId().matches("-?\\d+");
			if (number1 != number2) {
				return number1 ? -1 : 1;
			}
			return object1.getId().compareTo(object2.getId());
		}
	}
}
