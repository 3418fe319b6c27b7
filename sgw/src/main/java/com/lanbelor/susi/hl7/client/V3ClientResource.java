package com.lanbelor.susi.hl7.client;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.hl7.IIResourceCfg;
import com.lanbelor.config.interfaces.hl7.V3ClientCfg;
import com.lanbelor.config.interfaces.security.SSLConfig;
import com.lanbelor.config.interfaces.security.SSLConfigType;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHl7V3Client;
import com.lanbelor.hl7v3.clients.V3Client;
import com.lanbelor.hl7v3.ws.soap.ContentCoding;
import com.lanbelor.security.ssl.CustomSSLSocketFactory;
import com.lanbelor.security.ssl.SpiritHostnameVerifier;
import com.lanbelor.susi.core.resource.SusiResourceImpl;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xml.creation.XmlCreator;
import com.sun.xml.ws.api.message.Headers;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This type is a ressource to configure an HL7v3 consumer 
 */
public class V3ClientResource <T extends V3Client> extends SusiResourceImpl implements V3ClientCfg
{
	private static final long serialVersionUID = 1L;

	/** A web service endpoint configuration*/
	private WSE wse							= null;
	
	/** Indicates if the addressing is used, default is true*/
	private boolean useAddressing;
	
	/** The author or performer person id sent in the header*/
	private IIResourceCfg authorOrPerformer;
	
	/** The receiver device id sent in the header*/
	private IIResourceCfg receiverDevice;
	
	/** The receiver organization id sent in the header*/
	private IIResourceCfg receiverOrganization;
	
	/** The sender organization id sent in the header*/
	private IIResourceCfg senderOrganization;
	
	/** The sender device id sent in the header*/
	private IIResourceCfg sendingDevice;

	/** The SSLSocketFactory */
	private SSLSocketFactory sslSocketFactory;

	/** The HostnameVerifier */
	private HostnameVerifier hostnameVerifier;

	private ContentCoding		contentCodingRequested	= null;
	private ContentCoding		contentCodingAccepted	= null;

	
	/**
	 * Reads the endpoint, addressing, content codings, header ids and SSL settings from the configuration
	 * 
	 * @throws CodeSystemException
	 */
	@Override
	public void afterInitCS() throws CodeSystemException
	{
		wse = filter().<WSE>wsEndoint("WSE");
		useAddressing = getAttrValBool("useAddressing",true);
		
		
		//check and set codings
		{
			String cc = getAttrVal("contentCodingRequested");
			if(cc != null)
			{
				contentCodingRequested = ContentCoding.find(cc);
			}
			
			cc = getAttrVal("contentCodingAccepted");
			if(cc != null)
			{
				contentCodingAccepted = ContentCoding.find(cc);
			}
			
		}
		
		// Each of these may come back null; createConsumer only sets the ones that are present.
		authorOrPerformer = filter().<IIResourceCfg>resource("authorOrPerformer",false);
		receiverDevice = filter().<IIResourceCfg>resource("receiverDevice",false);
		receiverOrganization = filter().<IIResourceCfg>resource("receiverOrganization",false);
		sendingDevice = filter().<IIResourceCfg>resource("sendingDevice",false);
		senderOrganization = filter().<IIResourceCfg>resource("senderOrganization",false);
		
		// Any failure while building the SSL objects, including a null endpoint, becomes a
		// CodeSystemException and super.afterInitCS() is not reached.
		try
		{
			SSLConfig sslConf = wse.sslConfig(SSLConfigType.Client);
			
			if(sslConf != null)
			{
				sslSocketFactory = new CustomSSLSocketFactory(sslConf);
				// The verifier gets a CRL only when the SSL configuration has one, otherwise null.
				hostnameVerifier = new SpiritHostnameVerifier(sslConf.crl() != null ? sslConf.crl().getCRL() : null);
			}

		} catch (Exception e)
		{
			throw new CodeSystemException(e);
		}
		// Called last so every field above is already set when the base class finishes
		// initialising.
		super.afterInitCS();
	}
	
	/**
	 * Creates a consumer based on the given STL
	 * 
	 * @param stl the stl to use for logging
	 * @param assertion the SAML2 assertion to use, may be null
	 * @param instance the instance of the V3Client
	 * @return the consumer
	 * @throws SException 
	 */
	public T createConsumer(STL stl,Element assertion,Class<T> instance) throws SException
	{
		// Checked before the try because the catch block calls stl.stopActPart(), which would
		// itself fail on a null STL.
		if(stl == null)
			throw new IllegalArgumentException("Given STL to use for logging is null");
		
		try
		{
			// Every part started here is closed by stopActPart() on both the success and the
			// failure path, so the two stop calls must stay paired with this start.
			stl.startPart(this.getClass(), "createConsumer");
			boolean logTrace = stl.shouldLog().trace();
			if(logTrace)
				{
					stl.trace("Start to instantiate the V3Client with configuration :");
					stl.trace(this);
				}
			
			// Needs an accessible no-argument constructor on the given class; any reflection
			// failure ends up wrapped in the SException below.
			T consumer = instance.newInstance();
			
			// A failing SOAP logger only produces warnings; the consumer is still built and
			// returned without it.
			try
			{
				stl.trace("setSoapHandler to setSoapHandler using QuareTecMessageContextLogCallBack");
				consumer.setSoapHandler(new QuareTecMessageContextLogCallBack(stl));
			} catch (Exception e)
			{	
				stl.warn("Unable to add SOAP logger to the consumer");
				stl.warn(e);
			}
			
			consumer.setAddressingFeature(useAddressing);

			consumer.setEndpoint(wse.URL());
			consumer.setConnectionTimeout(wse.connecTimeout());

			// Either coding may be null when its attribute was absent, and is passed on unchanged.
			consumer.setAcceptEncoding(contentCodingAccepted);
			consumer.setContentEncoding(contentCodingRequested);
			
			// The header is added by default whenever the STL has a context id; setting
			// addElgaTransactionID to false turns it off.
			if( stl.contextID() != null  && getAttrValBool("addElgaTransactionID",true))
			{
				stl.trace("add contextID :"+stl.contextID()+", as outbound header");
				
				Document context = XmlCreator.createDocumentWithNS("context", "ectx", "http://elga.at/context/"); //root element
				Element context_id = context.createElementNS("http://docs.oasis-open.org/ws-caf/2005/10/wsctx","context-identifier");
				
				context_id.setTextContent(stl.contextID());
				context.getDocumentElement().appendChild(context_id);
				// mustUnderstand="1" in the SOAP 1.2 envelope namespace obliges the receiver to
				// process this header or fault.
				context.getDocumentElement().setAttributeNS("http://www.w3.org/2003/05/soap-envelope", "mustUnderstand", "1");
				
				consumer.setOutboundHeader(Headers.create(context.getDocumentElement()));
			}
			
			Hl7IIUtil util = new Hl7IIUtil();
			
			// Header ids are optional; a null one leaves the matching consumer setter uncalled.
			if(receiverDevice != null)
				consumer.setReceiverDevice(util.toII(receiverDevice));
			
			if(sendingDevice != null)
				consumer.setSenderDevice(util.toII(sendingDevice));
			
			if(senderOrganization != null)
				consumer.setSenderOrganization(util.toII(senderOrganization));
			
			if(receiverOrganization != null)
				consumer.setReceiverOrganization(util.toII(receiverOrganization));
			
			if(authorOrPerformer != null)
				consumer.setAuthorOrPerformerPersonId(util.toII(authorOrPerformer));
			
			if(assertion != null)
				consumer.setAssertion(assertion);
			
			if(logTrace)
				stl.trace("Use SAML2 assertion '"+(assertion != null)+"''");

			// Without an SSL configuration neither setter is called, so the consumer keeps
			// whatever it had.
			if(sslSocketFactory != null)
			{
				if(logTrace)
					stl.trace("Set the SSLSocketFactory to the V3Client");
				consumer.setSslSocketFactory(sslSocketFactory);
			}
			else
				if(logTrace)
					stl.trace("The SSLSocketFactory for the V3Client is null");
			
			if(hostnameVerifier != null)
			{
				if(logTrace)
					stl.trace("Set the HostnameVerifier to the V3Client");
				consumer.setHostnameVerifier(hostnameVerifier);
			}
			else
				if(logTrace)
					stl.trace("The HostnameVerifier for the V3Client is null");
			
			if(logTrace)
				stl.trace("Instantiation of V3Client finsihed");
			
			stl.stopActPart();//Stop the createConsumer method
			return consumer;
			
		} catch (Exception e)
		{
			stl.stopActPart();//Stop the createConsumer method
			throw new SException(SExceptionInfoHl7V3Client.UnableToCreateV3ConsumerFromConfig,getKey(),e);
		}
	}
	
	/** 
	 * @see com.lanbelor.config.interfaces.hl7.V3ClientCfg#getWSE()
	 */
	public WSE getWSE()
	{
		return wse;
	}
	
	/** 
	 * @see com.lanbelor.config.interfaces.hl7.V3ClientCfg#useAddressing()
	 */
	public boolean useAddressing()
	{
		return useAddressing;
	}
	
	/** 
	 * @see com.lanbelor.config.interfaces.hl7.V3ClientCfg#authorOrPerformer()
	 */
	public IIResourceCfg authorOrPerformer()
	{
		return authorOrPerformer;
	}
	
	/** 
	 * @see com.lanbelor.config.interfaces.hl7.V3ClientCfg#receiverDevice()
	 */
	public IIResourceCfg receiverDevice()
	{
		return receiverDevice;
	}

	/** 
	 * @see com.lanbelor.config.interfaces.hl7.V3ClientCfg#receiverOrganization()
	 */
	public IIResourceCfg receiverOrganization()
	{
		return receiverOrganization;
	}
	
	/** 
	 * @see com.lanbelor.config.interfaces.hl7.V3ClientCfg#senderOrganization()
	 */
	public IIResourceCfg senderOrganization()
	{
		return senderOrganization;
	}

	/** 
	 * @see com.lanbelor.config.interfaces.hl7.V3ClientCfg#sendingDevice()
	 */
	public IIResourceCfg sendingDevice()
	{
		return sendingDevice;
	}

	/** 
	* @see com.lanbelor.config.interfaces.hl7.V3ClientCfg#wse()
	*/
	public WSE wse()
	{
		// Same field as getWSE(); both accessors must keep returning it.
		return wse;
	}

}
