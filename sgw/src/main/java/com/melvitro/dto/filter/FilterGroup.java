/*
 * Holds one group of conditions and writes it into SQL as a parenthesised expression. Each
 * condition adds one ? and one parameter, in the order the conditions were added.
 */
package com.melvitro.dto.filter;

import com.melvitro.cldto.base.shared.DtoInfo;

import java.util.ArrayList;
import java.util.List;

/** Conditions joined by AND / OR in the order they were added; rendered in parentheses. */
public class FilterGroup {

	private final List<FilterValue> values = new ArrayList<FilterValue>();
	private final List<String> joins = new ArrayList<String>();

	FilterGroup(FilterValue first) {
		values.add(first);
		// The null join marks the first condition, which has no operator before it.
		joins.add(null);
	}

	public void setANDValue(FilterValue value) {
		values.add(value);
		joins.add(" AND ");
	}

	public void setORValue(FilterValue value) {
		values.add(value);
		joins.add(" OR ");
	}

	void appendSql(StringBuilder sql, DtoInfo info, List<Object> params) {
		sql.append('(');
		for (int i = 0; i < values.size(); i++) {
			FilterValue v = values.get(i);
			if (joins.get(i) != null)
				sql.append(joins.get(i));
			// The operator is inserted as written. Example: FilterValue(3, "=", "g1") on
			// ForwardDto gives "(forward_group = ?)" and adds "g1" to params.
			sql.append(info.column(v.fieldIndex())).append(' ').append(v.operator()).append(" ?");
			params.add(v.value());
		}
		sql.append(')');
	}
}
