package com.zentemex.acnmobile.common.util;

import com.zentemex.acnmobile.common.entity.PdfDocument;

import java.util.Comparator;

/**
 * Orders PDF documents by numeric id. If either id is not a number, the first document always
 * sorts as smaller, so the order is not consistent.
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
			return -1;
		}
	}
}
