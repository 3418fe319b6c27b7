/*
 * Binds the generic DTO handle to trs_contact through TRSDto's DtoInfo and fresh TRSDto instances.
 */
package com.lanbelor.dto.trs;

import com.melvitro.cldto.base.shared.DtoInfo;
import com.melvitro.dto.db.DtoHandle;

public class TRSDtoHandle extends DtoHandle<TRSDto> {

	@Override
	public DtoInfo dtoInfo() {
		return TRSDto.DTO_INFO;
	}

	@Override
	public TRSDto newDto() {
		return new TRSDto();
	}
}
