/*
 * Converts patient identifiers between the PatID form and the HL7 V3 II web service type, singly
 * or list by list, and builds an II from an IIResourceCfg entry. A PatID's ID becomes the II
 * extension and its domain the root, and the reverse methods map them back.
 */
package com.lanbelor.susi.hl7.client;

import com.lanbelor.config.interfaces.hl7.IIResourceCfg;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.hl7v3.ws.common.II;

import java.util.ArrayList;
import java.util.List;

public class Hl7IIUtil
{
    public Hl7IIUtil()
    {}

    public II toII(PatID id)
    {
        if (id == null) return null;
        II ii = new II();
        ii.setExtension(id.getID());
        ii.setRoot(id.getDomain());
        // Only a PatIdImpl carries a namespace; when it is set it becomes the assigning authority
        // name, otherwise that field is not set.
        if ((id instanceof PatIdImpl) && ((PatIdImpl) id).getNameSpace() != null)
            ii.setAssigningAuthorityName(((PatIdImpl) id).getNameSpace());
        return ii;
    }

    public List<II> toII(List<PatID> ii)
    {
        if (ii == null) return null;
        List<II> list = new ArrayList<>();
        for (PatID i : ii)
            list.add(toII(i));
        return list;
    }

    public PatID toXC(II ii)
    {
        if (ii == null) return null;
        return new PatIdImpl(ii.getExtension(), ii.getRoot(), ii.getAssigningAuthorityName());
    }

    public List<PatID> toXC(List<II> ii)
    {
        if (ii == null) return null;
        List<PatID> list = new ArrayList<>();
        for (II i : ii)
            list.add(toXC(i));
        return list;
    }

    /**
     * Appends into the given list, creating one when it is null, and never returns null;
     * PixQueryRspImpl chains two calls to merge ID lists.
     */
    public List<PatID> toXC(List<II> ii, List<PatID> list)
    {
        if (list == null) list = new ArrayList<PatID>();
        if (ii == null) return list;
        for (II i : ii)
            list.add(toXC(i));
        return list;
    }

    /**
     * cfg must not be null; all four fields are taken from it directly.
     */
    public II toII(IIResourceCfg cfg)
    {
        II ii = new II();
        ii.setAssigningAuthorityName(cfg.getAssigningAuthorityName());
        ii.setRoot(cfg.getRoot());
        ii.setExtension(cfg.getExtension());
        ii.setDisplayable(cfg.getDisplayable());
        return ii;
    }
}
