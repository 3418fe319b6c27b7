/*
 * Gives DtoConnect and DtoSqlFetcher the definition of ForwardDto and a new, empty ForwardDto for
 * each fetched row.
 */
package com.melvitro.dto.forward;

import com.melvitro.cldto.base.shared.DtoInfo;
import com.melvitro.dto.db.DtoHandle;

public class ForwardDtoHandle extends DtoHandle<ForwardDto> {

	@Override
	public DtoInfo dtoInfo() {
		return ForwardDto.DTO_INFO;
	}

	@Override
	public ForwardDto newDto() {
		return new ForwardDto();
	}
}
