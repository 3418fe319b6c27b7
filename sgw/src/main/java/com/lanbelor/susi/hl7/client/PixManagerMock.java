package com.lanbelor.susi.hl7.client;

import com.lanbelor.hl7v3.clients.response.PixResponse;
import com.lanbelor.hl7v3.datatype.creators.CodeCreator;
import com.lanbelor.hl7v3.ws.common.CS;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.susi.core.resource.SusiResource;
import com.lanbelor.translog.log.msg.STL;

/**
 * Stands in for the PIX manager when the PIX client has an active "pixMock" child: every queried
 * patient exists (acknowledgement AA) and has just the queried id.
 */
public class PixManagerMock
{
	private final SusiResource mock;

	public PixManagerMock(SusiResource mock)
	{
		this.mock = mock;
	}

	public PixResponse mockPixQuery(II patID, STL stl)
	{
		stl.debug("PIX query answered by the PIX mock " + mock.buildCfgHierarchyInfo());
		PixResponse rsp = new PixResponse();
		rsp.setAcknowledgmentTypeCode(CodeCreator.createCode("AA", CS.class));
		if (patID != null)
			rsp.getPatientIds().add(patID);
		return rsp;
	}
}
