/*
 * Binds the generic DTO handle to cache_entry through CacheDto's DtoInfo and fresh CacheDto
 * instances.
 */
package com.lanbelor.dto.cache;

import com.melvitro.cldto.base.shared.DtoInfo;
import com.melvitro.dto.db.DtoHandle;

public class CacheDtoHandle extends DtoHandle<CacheDto> {

	@Override
	public DtoInfo dtoInfo() {
		return CacheDto.DTO_INFO;
	}

	@Override
	public CacheDto newDto() {
		return new CacheDto();
	}
}
