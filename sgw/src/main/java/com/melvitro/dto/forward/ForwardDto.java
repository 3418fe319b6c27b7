/*
 * A forward queue row with six indexed fields and a map of name/value properties. The setters
 * write values at fixed field indexes. The properties are held apart from the indexed values.
 */
package com.melvitro.dto.forward;

import com.melvitro.cldto.base.DtoBase;
import com.melvitro.cldto.base.shared.DtoInfo;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/** An entry of the forward queue: a message stored to be forwarded later, with its properties. */
public class ForwardDto extends DtoBase {

	/**
	 * Both arrays must have the same length and order. The setters' indexes 1–5 rely on that: for
	 * example, index 5 is "created", stored in column created.
	 */
	public static final DtoInfo DTO_INFO = new DtoInfo("forward_queue",
			new String[] { "pk", "transactionID", "forwardType", "forwardGroup", "dataFile", "created" },
			new String[] { "fq_id", "transaction_id", "forward_type", "forward_group", "data_file", "created" });

	/**
	 * The properties are not part of DTO_INFO, so DtoConnect's insert leaves them out. FQDBAccess
	 * writes them to forward_queue_prop. LinkedHashMap keeps their insertion order.
	 */
	private final Map<String, String> props = new LinkedHashMap<String, String>();

	public ForwardDto() {
		super(DTO_INFO);
	}

	public void setTransactionID(String id) {
		setDtoValueFast(1, id);
	}

	public void setForwardType(String type) {
		setDtoValueFast(2, type);
	}

	public String getForwardGroup() {
		return (String) getDtoValue(3);
	}

	public void setDataFile(byte[] data) {
		setDtoValueFast(4, data);
	}

	public void setCreated(Date created) {
		setDtoValueFast(5, created);
	}

	public void setProp(String name, String value) {
		props.put(name, value);
	}

	public Map<String, String> props() {
		return props;
	}
}
