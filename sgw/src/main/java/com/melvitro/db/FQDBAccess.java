package com.melvitro.db;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoDTO;
import com.melvitro.dto.db.DtoConnect;
import com.melvitro.dto.forward.ForwardDto;
import com.melvitro.dto.forward.ForwardDtoHandle;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

/** Writes forward queue entries (table forward_queue, properties in forward_queue_prop). */
public class FQDBAccess {

	private final DtoConnect c;
	private final ForwardDtoHandle handle = new ForwardDtoHandle();

	public FQDBAccess(DtoConnect c) {
		this.c = c;
	}

	/** @return a new entry with a new primary key and the creation time */
	public ForwardDto createBaseDto() {
		ForwardDto dto = new ForwardDto();
		dto.setPk(UUID.randomUUID().toString());
		dto.setCreated(new Date());
		return dto;
	}

	/** inserts the entry and its properties; opens (and closes) the connection if it is not open */
	public void insert(ForwardDto dto) throws SException {
		boolean open = !c.connectionOpen();
		if (open)
			c.open();
		try {
			c.insert(dto, handle);
			if (!dto.props().isEmpty()) {
				try (PreparedStatement ps = c.connection().prepareStatement("INSERT INTO forward_queue_prop (fq_id, name, value) VALUES (?, ?, ?)")) {
					for (Map.Entry<String, String> p : dto.props().entrySet()) {
						ps.setString(1, dto.getPk());
						ps.setString(2, p.getKey());
						ps.setString(3, p.getValue());
						ps.addBatch();
					}
					ps.executeBatch();
				}
			}
		} catch (SQLException e) {
			throw new SException(SExceptionInfoDTO.ErrorInsertingForwardDto, e.getMessage(), c.dsService().buildCfgHierarchyInfo(), e);
		} finally {
			if (open)
				c.close();
		}
	}
}
