package com.melvitro.dto.db;

import com.melvitro.cldto.base.DtoBase;
import com.melvitro.cldto.base.shared.DtoInfo;

/** The database side of a DTO type: its definition and how to make a new DTO of it for a fetched row. */
public abstract class DtoHandle<T extends DtoBase> {

	public abstract DtoInfo dtoInfo();

	public abstract T newDto();
}
