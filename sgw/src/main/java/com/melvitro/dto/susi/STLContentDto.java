package com.melvitro.dto.susi;

import com.lanbelor.translog.log.obj.STLContentString;
import com.melvitro.cldto.base.DtoBase;

/** a DTO written to a transaction log */
public class STLContentDto extends STLContentString {

	public STLContentDto(DtoBase dto, String name) {
		super(String.valueOf(dto), name);
	}
}
