/*
 * Obtains a SAML assertion from a security token service (STS) and adds it to the transaction's
 * SAMLAssertionContainer, typed with the configured assertionType and flagged as received from the
 * STS. classLoaded reads the configuration once, and execute checks the transaction log type
 * before calling handleIssueAssertion. An inner AssertionCacheHandler finds or creates the shared
 * container and, when a cache is configured, looks for a cached assertion under assertionType plus
 * the resolved cache key. Only when no usable cached assertion exists is an input assertion chosen
 * and sent to the STS, and the newly issued result is written back to the cache.
 */
package com.lanbelor.wst.client.sts;

import com.lanbelor.cache.SusiBaseCacheProvider;
import com.lanbelor.cache.access.ByteCacheAccess;
import com.lanbelor.cache.entry.ByteCacheEntry;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoWSSE;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.susi.core.resolver.ValueResolverBase;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.susi.security.cfg.TokenIssuerCfg;
import com.lanbelor.susi.security.saml.SAMLAssertionContainer;
import com.lanbelor.susi.security.saml.TokenIssuerUtil;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransactionInstance;
import com.lanbelor.translog.soap.QuareTec;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.writer.XmlDumpUtil;

import org.joda.time.DateTime;
import org.w3c.dom.Element;

public class IssueAssertionRSTHandler extends SusiHandlerExecutionCallBack<SusiTransactionInstance>
{

	private String assertionType = null;
	private String tokenType = null;
	private transient WSE stsWse = null;
	private String inputAssertionType = null;
	private TokenIssuerCfg issuerCfg = null;
	private ValueResolverBase<?> hcpRstRole = null;
	private ValueResolverBase<?> assertionCacheKey = null;
	private SusiBaseCacheProvider assertionCacheProvider = null;
	/**
	 * -1 means no lifetime was configured; only a value above zero makes the STS request carry
	 * created and expires times.
	 */
	private long assertionLifeTime = -1;

	public IssueAssertionRSTHandler()
	{
		super();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void classLoaded() throws CodeSystemException
	{
		// Throws CodeSystemException when the lifetime cannot be converted, when no stsWse
		// resolves, or when only one of the cache key and cache provider is configured;
		// assertionType is mandatory through getAttrValNotNull.
		super.classLoaded();

		String lifeTime = this.handler().getAttrVal("assertionLifeTime", null);

		if (lifeTime != null)
		{
			try
			{
				this.assertionLifeTime = SUtil.toMillis(lifeTime);
			} catch (Exception e)
			{
				throw new CodeSystemException(e);
			}
		}
		this.hcpRstRole = this.handler().getCP("hcpRstRole");
		this.assertionCacheKey = this.handler().getCP("assertionCacheKey");
		// May resolve to null; then checkIssuerInputAssertion issues no input assertion of its
		// own.
		this.issuerCfg = (TokenIssuerCfg) this
				.handler()
				.filter()
				.findObject(new COBIteratorFilterClass(TokenIssuerCfg.class),
						false, true);

		this.assertionType = this.handler().getAttrValNotNull("assertionType");
		this.tokenType = this.handler().getAttrVal("tokenType");
		this.stsWse = (WSE) this.handler().filter().resolveHierarchical("stsWse");

		if (this.stsWse == null)
			throw new CodeSystemException(this.handler()
					.buildCfgHierarchyInfo()
					+ " => NO 'stsWse' configuration found (resolveHierarchical)");

		this.inputAssertionType = this.handler()
				.getAttrVal("inputAssertionType");
		this.assertionCacheProvider = (SusiBaseCacheProvider) this.handler().resolveHierarchical("AssertionCache");

		// Both or neither must be set, because AssertionCacheHandler resolves assertionCacheKey
		// whenever a provider exists, and the provider is only used together with a key.
		if (this.assertionCacheKey!=null && this.assertionCacheProvider==null)
			throw new CodeSystemException("if 'assertionCacheKey' is not null also an 'assertionCache' must be configured");
		if (this.assertionCacheKey==null && this.assertionCacheProvider!=null)
			throw new CodeSystemException("if 'assertionCache' is not null also an 'assertionCacheKey' must be configured");
		
	}
	
	public HandlerTerminationCondition execute(SusiTransactionInstance trans)
			throws SException
	{

		trans.stl().info(
				"start to resolve assertion for assertionType '"
						+ this.assertionType + "'");

		// STSSoapClient needs an QuareTec, so the cast further down depends on this check.
		if (!(trans.stl() instanceof QuareTec))
			throw new SException(SExceptionInfo.UnexpectedError,
					"STL not instancoeof QuareTec", this.handler()
							.buildCfgHierarchyInfo());

		// The returned cache handler is not needed here; the result is the assertion added to the
		// container.
		this.handleIssueAssertion(trans);

		trans.stl()
				.info("provided assertion with type '"
						+ this.assertionType
						+ "' to SAMLAssertionContainer of the transaction");
		return HandlerTerminationCondition.CONTINUE;
	}

	private AssertionCacheHandler handleIssueAssertion(
			SusiTransactionInstance trans) throws SException
	{
		// The constructor may already have loaded a still-valid cached assertion into wa, in which
		// case no STS call is made.
		AssertionCacheHandler assertionCache = new AssertionCacheHandler(trans);
		SAMLAssertionContainer container = assertionCache.container;
		if (assertionCache.wa == null)
		{
			// Input assertion precedence: one issued locally from TokenIssuerCfg, then the
			// security transaction's elements for stsWse, then the container entry named by
			// inputAssertionType, then the container's single assertion, else an InvalidSecurity
			// error.
			Element[] assertions = this.checkIssuerInputAssertion(container,
					trans);

			if (assertions == null)
			{

				if (trans instanceof SusiSoapSecurityTransactionInstance)
				{
					trans.stl()
							.debug("get assertion to use via 'assertions4WSE' from SusiSoapSecurityTransactionInstance");
					assertions = ((SusiSoapSecurityTransactionInstance) trans)
							.assertionElements4WSE(this.stsWse);
				} else if (this.inputAssertionType != null)
				{
					trans.stl()
							.debug("get assertion to use via 'inputAssertionType' :"
									+ this.inputAssertionType);

					assertions = new Element[]
					{ container.assertionNN(this.inputAssertionType)
							.assertionElement() };
				} else
				{
					trans.stl()
							.debug("get assertion to use via 'singleAssertion' from SAMLAssertionContainer");

					WrappedSAMLAssertion ass = container.singleAssertion();
					if (ass == null)
						throw new InternalExternalException(
								new SException(
										SExceptionInfoWSSE.SpecificAssertionNotFound,
										"'singleAssertion' assertion is NULL",
										WrappedSAMLAssertion.class
												.getSimpleName()),
								SExceptionInfoWSSE.WSSE_InvalidSecurity);

					assertions = new Element[]
					{ ass.assertionElement() };
				}
			}

			// The cast cannot fail because execute rejects any log that is not a QuareTec.
			STSSoapClient stsClient = new STSSoapClient(this.stsWse, assertions,
					(QuareTec) trans.stl(), trans.data());

			DateTime created = null;
			DateTime expires = null;
			// For example, a lifetime of 300000 ms gives expires five minutes after created; with
			// no lifetime, both are passed as null.
			if (this.assertionLifeTime > 0)
			{
				created = new DateTime();
				expires = created.plus(this.assertionLifeTime);
			}

			// The presence of hcpRstRole chooses the request kind, and the role value is resolved
			// anew for each transaction.
			if (this.hcpRstRole == null)
			{
				trans.stl().debug(
						"hcpRstRole == null - use issueGenericAssertion using created :"
								+ created + " and expires :" + expires);
				assertionCache.wa = stsClient.issueGenericAssertion(
						this.tokenType, created, expires);
			} else
			{
				trans.stl().debug(
						"hcpRstRole is NOT null - use issueHCP using created :"
								+ created + " and expires :" + expires);
				assertionCache.wa = stsClient.issueHCP(this.hcpRstRole.resolveValue(trans
						.data(), null, trans.stl()), created, expires);
			}
			assertionCache.cacheAssertion();
		}
		// Runs for cached and newly issued assertions alike, so a cached assertion is retyped and
		// added to the container on every execution.
		assertionCache.wa.type(this.assertionType);
		assertionCache.wa.receivedFromSTS(true);
		assertionCache.container.add(assertionCache.wa);
		return assertionCache;
	}

	/**
	 * Returns null when no TokenIssuerCfg is configured; otherwise it creates an assertion, types
	 * it with inputAssertionType, adds it to the container and returns its element as the only STS
	 * input.
	 */
	private Element[] checkIssuerInputAssertion(SAMLAssertionContainer container,
			SusiTransactionInstance trans) throws SException
	{
		Element result[] = null;
		if (this.issuerCfg == null)
		{
			trans.stl()
					.debug(
							"do NOT issue the input assertion => NO TokenIssuerCfg found");
		} else
		{
			trans.stl().debug(
					"start to issue inputAssertionType :"
							+ this.inputAssertionType);
			TokenIssuerUtil issuerUtil = new TokenIssuerUtil(this.issuerCfg,
					trans.data(), trans.stl());

			WrappedSAMLAssertion wa = new WrappedSAMLAssertion(issuerUtil
					.createAssertion(), trans.stl());
			wa.type(this.inputAssertionType);
			container.add(wa);

			result = new Element[]
			{ wa.assertionElement() };
		}

		return result;
	}

	/**
	 * Holds the per-call state shared by the cache lookup in the constructor and the later write
	 * in cacheAssertion.
	 */
	private class AssertionCacheHandler
	{
		private WrappedSAMLAssertion wa = null;
		/**
		 * Stays true unless a cached assertion with enough remaining validity is found, so that
		 * only freshly issued assertions are written to the cache.
		 */
		private boolean newAssertion = true;
		private String assertionCacheKeyStr = null;
		private ByteCacheAccess assertionCache = null;
		private SusiTransactionInstance trans = null;
		private SAMLAssertionContainer container = null;

		private AssertionCacheHandler(SusiTransactionInstance trans)
				throws SException
		{
			this.trans = trans;
			// The container is shared with other handlers through the transaction data under
			// "SAMLAssertionContainer" and is created on first use.
			this.container = (SAMLAssertionContainer) trans.data()
					.getCachedObject("SAMLAssertionContainer");
			if (this.container == null)
			{
				this.container = new SAMLAssertionContainer();
				trans.data().storeCachedObject("SAMLAssertionContainer",
						this.container);
			}

			if (assertionCacheProvider != null)
			{
					trans.stl().startPart(this.getClass(), "resolveAssertionKeyValue");
					// The key is assertionType concatenated with the resolved value, for example
					// type "hcp" and value "u1" give "hcpu1", so different assertion types never
					// share an entry.
					assertionCacheKeyStr = assertionType +assertionCacheKey.resolveValue(trans.data(), null, trans.stl());
					trans.stl().stopActPart();
	
					trans.stl().startPart(this.getClass(), "assertionFromCache");
					assertionCache = new ByteCacheAccess(trans.stl(),
							assertionCacheProvider);
					byte[] buffer = assertionCache.get(assertionCacheKeyStr);
					if (buffer != null)
					{
						// assertion in cache => use
						// check if the cached assertion is still valid
						this.newAssertion = false;
						try
						{
							this.wa = new WrappedSAMLAssertion(new XmlReader().read(buffer)
									.getDocumentElement(), trans.stl());
						} catch (Throwable e)
						{
							throw new SException(SExceptionInfo.UnableToDeSerializeByteArrayToObject, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
						}
						// IF NOT STILL VALID THEN REQUEST A NEW ASSERTION AND INSERT IN CACHE
						// CHECK VALIDATION - ASSERTION SHOULD BE VALID FOR AT LEAST 60 SECONDS
						if (!this.wa.validFromNow(60000, trans.stl()))
						{
							trans.stl().info("FOUND assertion for key '" + assertionCacheKeyStr + "' in cache :"+assertionCacheKey.buildCfgHierarchyInfo()+" but is or will expire - request new assertion and remove from cache");
							assertionCache.remove(assertionCacheKeyStr);
							this.wa = null;
							this.newAssertion = true;
						}
						trans.stl().debug("FOUND assertion for key '" + assertionCacheKeyStr + "' in cache :"+assertionCacheKey.buildCfgHierarchyInfo());
					} else
					{
						trans.stl().debug("assertion for key '" + assertionCacheKeyStr + "' NOT found in cache :"+assertionCacheKey.buildCfgHierarchyInfo());
					}
					trans.stl().stopActPart();
			} else
			{
				trans.stl().trace("NO assertionCache is used");
			}
		}

		/**
		 * Serializes the assertion element to bytes under the same key; does nothing when there is
		 * no cache or the assertion came from the cache.
		 */
		private void cacheAssertion() throws SException
		{
			// add the newly issued assertion to the cache
			if (assertionCacheProvider != null && this.newAssertion)
			{
				trans.stl().startPart(this.getClass(), "assertionToCache");
				try
				{
					assertionCache.add(new ByteCacheEntry(assertionCacheKeyStr, XmlDumpUtil.elemToByteATransformer(this.wa
							.assertionElement())));
				} catch (Exception e)
				{
					throw new SException(SExceptionInfo.UnableToSerializeObjectToByteArray, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
				}
				trans.stl().stopActPart();
			}
		}
	}
}
