/*
 * Defines a checked exception for trust chain building failures, so callers must catch or declare
 * it; each constructor hands its arguments unchanged to the matching Exception constructor.
 */
package com.lanbelor.security.ssl;

/**
 *
 * <p>
 * This is a custom exception that is thrown on TrustChain validation.
 * </p>
 *
 */
public class TrustChainBuilderException
    extends Exception
{

  public TrustChainBuilderException()
  {
    super();
  }

  public TrustChainBuilderException( String message )
  {
    super( message );
  }

  public TrustChainBuilderException( Throwable cause )
  {
    super( cause );
  }

  public TrustChainBuilderException( String message, Throwable cause )
  {
    super( message, cause );
  }

  /**
   * Passing false for either flag turns off recording of suppressed exceptions or capture of the
   * stack trace.
   */
  public TrustChainBuilderException( String message,
                                     Throwable cause,
                                     boolean enableSuppression,
                                     boolean writableStackTrace )
  {
    super( message, cause, enableSuppression, writableStackTrace );
  }

}
