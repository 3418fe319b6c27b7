package com.lanbelor.security.ssl;

/**
 * @ingroup Exceptions
 * A SSLHandlerNotFoundException is thrown when the security service fails to find the correct implementation of
 * the TLS / XMLrpc handlers.
 */
public class SSLHandlerNotFoundException extends Exception{

  private static final long serialVersionUID = -7097328211370784957L;
  /**
   * @brief SSLHandlerNotFoundException Default constructor
   */
  public SSLHandlerNotFoundException(){

  }
  /**
   * @brief SSLHandlerNotFoundException Provides a custom message
   * @param message The custom message
   */
  public SSLHandlerNotFoundException(String message){
    super(message);
  }
  /**
   * @brief SSLHandlerNotFoundException Provides a cause as a nested Exception
   * @param cause The cause
   */
  public SSLHandlerNotFoundException(Throwable cause){
    super(cause);
  }
  /**
   * @brief SSLHandlerNotFoundException Provides a cause as a nested Exception and a custom message
   * @param message the custom message
   * @param cause the cause.
   */
  public SSLHandlerNotFoundException(String message, Throwable cause){
    super(message, cause);
  }
}
