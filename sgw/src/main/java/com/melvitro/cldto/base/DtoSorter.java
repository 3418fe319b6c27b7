/*
 * Orders DTOs by the value of one field index, cast to Comparable. Null values sort after all
 * non-null ones in both directions. The descending flag only reverses the order between non-null
 * values.
 */
package com.melvitro.cldto.base;

import java.util.Comparator;

/** Orders DTOs by the value of one field; null values last. */
public class DtoSorter implements Comparator<DtoBase> {

	private final int fieldIndex;
	private final boolean descending;

	public DtoSorter(int fieldIndex, boolean descending) {
		this.fieldIndex = fieldIndex;
		this.descending = descending;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public int compare(DtoBase o1, DtoBase o2) {
		Comparable a = (Comparable) o1.getDtoValue(fieldIndex);
		Comparable b = (Comparable) o2.getDtoValue(fieldIndex);
		// Nulls are handled before the descending flip, so they stay last. Example: a null and b
		// "x" gives 1 in either direction; both null gives 0.
		if (a == null || b == null)
			return a == b ? 0 : (a == null ? 1 : -1);
		int r = a.compareTo(b);
		return descending ? -r : r;
	}
}
