/*
 * Maps one cache_entry row onto DtoBase slots, where the DTO_INFO arrays pair each field name with
 * its column by position and each accessor below reads or writes the slot at that position.
 */
package com.lanbelor.dto.cache;

import com.melvitro.cldto.base.DtoBase;
import com.melvitro.cldto.base.shared.DtoInfo;

import java.util.Date;

/** A DB cache entry: key, serialized value, its deserializer type, group and the time it was stored. */
public class CacheDto extends DtoBase {

	/**
	 * Index i of the name array matches index i of the column array, and the accessors' slots 1 to
	 * 4 rely on this order.
	 */
	public static final DtoInfo DTO_INFO = new DtoInfo("cache_entry",
			new String[] { "pk", "buffer", "unmarshallingType", "group", "date" },
			new String[] { "cache_key", "buffer", "unmarshalling_type", "cache_group", "entry_date" });

	public CacheDto() {
		super(DTO_INFO);
	}

	public byte[] getBuffer() {
		return (byte[]) getDtoValue(1);
	}

	public void setBuffer(byte[] buffer) {
		setDtoValueFast(1, buffer);
	}

	/**
	 * Unboxes slot 2, so the type must have been set; a null slot throws NullPointerException.
	 */
	public int getUnmarshallingTypeIntValue() {
		return (Integer) getDtoValue(2);
	}

	public void setUnmarshallingType(int type) {
		setDtoValueFast(2, type);
	}

	public void setGroup(String group) {
		setDtoValueFast(3, group);
	}

	public Date getDate() {
		return (Date) getDtoValue(4);
	}

	public void setDate(Date date) {
		setDtoValueFast(4, date);
	}
}
