package com.melvitro.cldtofw.shared;

import com.melvitro.cldto.base.shared.DtoInfo;
import com.melvitro.dto.forward.ForwardDto;

/** The DTO definitions of the forward queue by number: 0 = {@link ForwardDto}. */
public class DtoInfoFacFW {

	private static final DtoInfoFacFW INSTANCE = new DtoInfoFacFW();

	private final DtoInfo[] infos = { ForwardDto.DTO_INFO };

	public static DtoInfoFacFW getInstance() {
		return INSTANCE;
	}

	public DtoInfo getDtoInfo(int index) {
		return infos[index];
	}
}
