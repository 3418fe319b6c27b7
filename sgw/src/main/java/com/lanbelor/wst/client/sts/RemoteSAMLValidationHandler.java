/*
 * Sends one SAML assertion of a security transaction to an STS for remote validation and records
 * the outcome on the assertion. classLoaded resolves the stsWse endpoint, and execute picks the
 * assertion by the configured type or as the single assertion. It then reads the assertion's
 * TokenType as a URI and calls validateAssertion. On success the assertion is marked validated and
 * valid; on an SException it is marked validated and invalid, and the exception is rethrown.
 */
package com.lanbelor.wst.client.sts;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoWST;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.security.handler.SOAPExecutionHandler;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransactionInstance;

import java.net.URI;
import java.net.URISyntaxException;

public class RemoteSAMLValidationHandler extends
		SOAPExecutionHandler<SusiSoapSecurityTransactionInstance>
{
	private String assertionType = null;
	private WSE wse = null;

	public RemoteSAMLValidationHandler()
	{
		super();
	}

	@Override
	public void classLoaded() throws CodeSystemException
	{
		super.classLoaded();

		// Optional; when null, execute validates the container's single assertion instead.
		this.assertionType = this.handler().getAttrVal("assertionType");
		this.wse = (WSE) this.handler().resolveHierarchical("stsWse");
		if (this.wse == null)
			throw new CodeSystemException(
					"unable to resolveHierarchical the 'stsWse' - please configer WSE with key 'stsWse' in COB :"
							+ this.handler().buildCfgHierarchyInfo()
							+ ", or in any parent COBs ");
	}

	@Override
	public HandlerTerminationCondition execute(
			SusiSoapSecurityTransactionInstance trans) throws SException
	{
		WrappedSAMLAssertion assertion2Validate;
		if (this.assertionType == null)
		{
			trans.stl()
					.trace(
							"no assertionType configured to validate - try using the singleAssertion received");
			assertion2Validate = trans.assertionContainerNN()
					.singleAssertion();
		} else
		{
			trans.stl().trace(
					"assertionType configured to validate is :"
							+ this.assertionType);
			assertion2Validate = trans.assertionContainerNN().assertionNN(
					this.assertionType);
		}

		// TokenType must resolve from the assertion, because it becomes the token type URI of the
		// validation request.
		String tokenType = assertion2Validate.valuesResolverValueNN(
				"TokenType", trans.data());

		trans.stl().trace(
				"resolved value 'TokenType"
						+ "' from assertion '" + this.assertionType
						+ "' - tokenType is :" + tokenType);
		trans.stl().info(
				"remote validate the assertion '"
						+ this.assertionType
						+ "/id:" + assertion2Validate.assertionID()
						+ "' using " + this.wse);
		// The request is secured with the transaction's assertion elements for the same WSE that
		// it is sent to.
		STSSoapClient stsClient = new STSSoapClient(this.wse, trans
				.assertionElements4WSE(this.wse), trans.stl(), trans.data());

		URI tokentTypeUri = null;
		try
		{
			// A value that is not valid URI syntax, such as one containing a space, is reported as
			// WrongUriSyntaxForRST.
			tokentTypeUri = new URI(tokenType);
		} catch (URISyntaxException e)
		{
			throw new SException(SExceptionInfoWST.WrongUriSyntaxForRST,
					"tokenType :" + tokenType, e.getMessage(), e);
		}
		try
		{
			stsClient.validateAssertion(tokentTypeUri, assertion2Validate
					.assertion());
			assertion2Validate.validated(true);
			assertion2Validate.valid(true);
		} catch (SException e)
		{
			assertion2Validate.validated(true);
			assertion2Validate.valid(false);
			throw e;
		}
		return HandlerTerminationCondition.CONTINUE;
	}
}
