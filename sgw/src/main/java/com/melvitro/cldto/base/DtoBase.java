package com.melvitro.cldto.base;

import com.melvitro.cldto.base.shared.DtoInfo;

/** A DTO: one row of the table of its {@link DtoInfo}, the values by field index (0 = primary key). */
public abstract class DtoBase {

	private final DtoInfo info;
	private final Object[] values;

	protected DtoBase(DtoInfo info) {
		this.info = info;
		this.values = new Object[info.fieldCount()];
	}

	public DtoInfo dtoInfo() {
		return info;
	}

	public Object getDtoValue(int index) {
		return values[index];
	}

	/** sets the value of a field as it is (no conversion) */
	public void setDtoValueFast(int index, Object value) {
		values[index] = value;
	}

	public String getPk() {
		return (String) values[0];
	}

	public void setPk(String pk) {
		values[0] = pk;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder(info.table()).append(" {");
		for (int i = 0; i < values.length; i++) {
			Object v = values[i];
			b.append(i > 0 ? ", " : "").append(info.fieldName(i)).append('=')
				.append(v instanceof byte[] ? ((byte[]) v).length + " bytes" : v);
		}
		return b.append('}').toString();
	}
}
