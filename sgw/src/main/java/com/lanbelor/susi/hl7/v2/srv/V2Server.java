package com.lanbelor.susi.hl7.v2.srv;

import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.susi.hl7.v2.srv.service.V2Service;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLHost;
import com.lanbelor.translog.log.obj.STLType;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

/**<pre>
 * this class is a V2Service and creates a listener for a given port
 * 
 * </pre>
 */
public class V2Server extends V2Service {
	
	// ######################################################
	// start INTERNAL CC CS-conf
	// ######################################################
	

	private static final long serialVersionUID = 1L;

	/**
	 * These Netty objects are transient and are created only in bindInetToServerBootstrap, so they
	 * stay null until the service has started; serviceStop checks each one for null.
	 */
	private transient ServerBootstrap sBoot;
	private transient ChannelFuture serverChannelFuture;
	
	private transient EventLoopGroup bossGroup;
	private transient EventLoopGroup workerGroup;
	
	/**
	 * Set on every start. When bindAddress is null, bind(port) is used instead and this value only
	 * feeds the log line.
	 */
	private InetSocketAddress serverInet;
	
	/**<pre>
	 * [OPTIONAL - default is empty] 
	 * used to bind to a specific local address 
	 * you can or must use the real symbolic name if any or the hardcoded address
	 * if you want to bind ot all interfaces on the host the value can be left empty
	 * if it is empty the server will bind to ALL INTERFACES</pre>
	 */
	private String bindAddress;
	private int port;
	
	
	
	 /**<pre>
	 * //default is cpucores*2  
	 * The number of the event loop groups to create </pre>
	 */
	private int bossGroupThreads;
	
	
	 /**<pre>
	 * //default is cpucores*2  
	 * The number of the event loop groups to create </pre>
	 */
	private int workerGroupThreads;
	
	/**<pre>
	 * [OPTIONAL - default is 100] 
	 * The quiet period during which the event loop is guaranteed to have not handled any I/O 
	 * operations before shutting down it self down and the underlying Channel is closed.
	 *  The event loop will begin to shutdown while this quiet period is honored at which time the pending jobs should be executed.
	 * Expressions described at {@link SUtil#toMillis}</pre> 
	 */
	private int shutdownQuietPeriod;
	/**<pre>
	 * [OPTIONAL - default is 500] 
	 * The maximum amount of time before the event loop will shutdown despite pending jobs which have yet to 
	 * be executed.
	 * Expressions described at {@link SUtil#toMillis}</pre> 
	 */
	private int shutdownTimeout;
	
	/**<pre>
	 * tracked open channels
	 * </pre> 
	 */
	private int actualOpenChannels;
	
	public V2Server(){
		super();
		actualOpenChannels=0;
	}
	
	// ######################################################
	// start INTERNAL CC LC Methods
	// ######################################################	
	@Override
	public void afterInitCS() throws CodeSystemException {
		// The type defaults to Backend and is stored before super.afterInitCS() runs, so it is in
		// place during the parent's initialization.
		setAttribute("type", 				getAttrVal("type"	, STLType.Backend.name()));
		super.afterInitCS();
		
		bindAddress				= getAttrVal("bindAddress", null);
		// A blank or whitespace-only bindAddress counts as unset, so the server binds to all
		// interfaces.
		if (bindAddress!=null&&bindAddress.trim().length()==0)
			bindAddress=null;

		port					= getAttrValIntNotNull("port");
		// A missing, zero or negative thread count falls back to twice the processor count, e.g. 4
		// cores gives 8 threads.
		bossGroupThreads 		= getAttrValInt("bossGroupThreads"		, (Runtime.getRuntime().availableProcessors()*2));
		if (bossGroupThreads<=0)
			bossGroupThreads 		= (Runtime.getRuntime().availableProcessors()*2);
		
		workerGroupThreads		= getAttrValInt("workerGroupThreads"	, (Runtime.getRuntime().availableProcessors()*2));
		if (workerGroupThreads<=0)
			workerGroupThreads 		= (Runtime.getRuntime().availableProcessors()*2);
		
		try{
			// toMillis yields a long that is cast to int. Any parse failure is rethrown as
			// CodeSystemException, so a bad duration stops initialization.
			shutdownQuietPeriod		= (int) SUtil.toMillis(getAttrVal("shutdownQuietPeriod"		, "100.millis"));
		}catch (Exception e) {
			throw new CodeSystemException("unable to parse shutdownQuietPeriod", e);
		}
		try{
			shutdownTimeout			= (int) SUtil.toMillis(getAttrVal("shutdownTimeout"			, "500.millis"));
		}catch (Exception e) {
			throw new CodeSystemException("unable to parse shutdownTimeout", e);
		}
	}
	
	@Override
	protected void serviceStart(STL stl) throws Throwable {
		bindInetToServerBootstrap(stl);
	}
	
	protected void bindInetToServerBootstrap(STL stl) throws Exception{
		stl.debug("START spirit netty server '"+buildCfgHierarchyInfo()+"'");
		long stop = System.currentTimeMillis();
		// ###                          ###
		// ### bind to all interfaces   ###
		// ###                          ###
		if (bindAddress==null){
			stl.debug("bind - server '"+buildCfgHierarchyInfo()+"' to all devices of host :"+STLHost.localHostName()+"/"+STLHost.localHostAddress()+", bindAddress :"+bindAddress+", port :"+port);
			serverInet = new InetSocketAddress(port);
			
		// ###                              	 ###
		// ### bind InetAddress to given host ###
		// ###                              	 ###
		}else{
			stl.debug("bind - bind server '"+buildCfgHierarchyInfo()+"' to specific inet - host :"+STLHost.localHostName()+"/"+STLHost.localHostAddress()+", bindAddress :"+bindAddress+", port :"+port);
			// The address that bindAddress resolves to is wrapped again with the local host name
			// as its host name. getByAddress does no lookup, but getByName may, and it throws when
			// the name is unknown.
			serverInet = new InetSocketAddress(InetAddress.getByAddress(STLHost.localHostName(), InetAddress.getByName(bindAddress).getAddress()), port);
		}
		sBoot = new ServerBootstrap();
		stl.debug("bind - bossGroupThreads '"+bossGroupThreads+"'");
		bossGroup = new NioEventLoopGroup(bossGroupThreads);
		stl.debug("bind - workerGroupThreads '"+workerGroupThreads+"'");
		workerGroup = new NioEventLoopGroup(workerGroupThreads);
		
		// Every accepted connection gets its own V2NettyBaseHandler, which refers back to this
		// server.
		sBoot	=	sBoot.group(bossGroup, workerGroup)
			           .channel(NioServerSocketChannel.class)
			           .childHandler(new ChannelInitializer<Channel>() {
			               @Override
			               public void initChannel(Channel ch) throws Exception {
			                   ch.pipeline().addLast(new V2NettyBaseHandler(V2Server.this));
			               }
			           });
			          
	    
		// Options must be applied before bind, because bind creates the listening channel with
		// them.
		setNettyOptions(sBoot, stl);
		
		// ### START BIND PART     ###
		if (bindAddress!=null)
			serverChannelFuture	= sBoot.bind( serverInet).sync();
		else
			serverChannelFuture	= sBoot.bind(port).sync();
		stl.info("******************************************************************************************************");
		stl.info("'"+buildCfgHierarchyInfo()+"' bound to '"+(serverInet)+"', done in :"+(System.currentTimeMillis()-stop)+".ms");
		stl.info("******************************************************************************************************");
	}
	
	 /**<pre>
	 * set the optins to the ServerBoostrap 
	 * if
	 *  <NettyOptions 
	 * 	   SO_BACKLOG 	=	"500"
	*<NettyChildOptions 
				SO_REUSEADDR	=	"true"
				SO_SNDBUF		=	"1024"
				SO_RCVBUF		=	"1024"
				SO_KEEPALIVE	=	"true"
			/>
	 * </pre> 
	 * @param sBoot
	 */private void setNettyOptions(ServerBootstrap sBoot, STL stl) throws Exception{
		// NettyOptions go to the listening channel and NettyChildOptions to each accepted
		// connection. Core attributes of the code item are skipped, and every other attribute name
		// is taken as a ChannelOption name.
		CodeItem nettyOptions = getCI("NettyOptions");
		if (nettyOptions != null && nettyOptions.getAttributes() != null) {
			Iterator<String> keys = nettyOptions.getAttributes().keySet().iterator();
			while (keys.hasNext()) {
				String key = keys.next();
				if (COB.COBCoreAttribute(key) != null)
					continue;
				Object val = getConfigObject(nettyOptions, nettyOptions.getAttrVal(key));
				if (stl.shouldLog().debug())
					stl.debug("options - '"+key+":"+val+"' to ServerBootstrap");
				sBoot.option(ChannelOption.valueOf(key), val);
			}
		}
		
		nettyOptions = getCI("NettyChildOptions");
		if (nettyOptions != null && nettyOptions.getAttributes() != null) {
			Iterator<String> keys = nettyOptions.getAttributes().keySet().iterator();
			while (keys.hasNext()) {
				String key = keys.next();
				if (COB.COBCoreAttribute(key) != null)
					continue;
				Object val = getConfigObject(nettyOptions, nettyOptions.getAttrVal(key));
				if (stl.shouldLog().debug())
					stl.debug("childOptions - '"+key+":"+val+"' to ServerBootstrap");
				sBoot.childOption(ChannelOption.valueOf(key), val);
			}
		}
	}
	 /**<pre>
	 * get object depending on attribute val 
	 * if val starts with "int." value will be parded as Integer by removing the prefix
	 * if val starts with "bool." value will be parded as Boolean by removing the prefix
	 * otherwise val will return as is - as String-value
	 * 
	 * </pre> 
	 * @param val
	 */private Object getConfigObject(CodeItem cob,String val){
	 	// "int.500" becomes Integer 500 and "bool.true" becomes Boolean true. A non-numeric int.
	 	// value throws NumberFormatException, and any bool. value other than "true" (case ignored)
	 	// gives false.
	 	if (val.startsWith("int."))
	 		return Integer.valueOf(val.substring(4));
	 	if (val.startsWith("bool."))
	 		return Boolean.valueOf(val.substring(5));
	 	
	 	return val;
	}
	
	
	@Override
	protected void serviceStop(STL stl) throws Throwable {
		stl.debug("start to STOP spirit netty server '"+buildCfgHierarchyInfo()+"'");
		// shutdownGracefully only starts the shutdown and returns a future, so none of these calls
		// wait. Quiet period and timeout are in milliseconds.
		if (workerGroup!=null){
			stl.trace("initiate shutdownGracefully for workerGroup");
			workerGroup.shutdownGracefully(shutdownQuietPeriod, shutdownTimeout, TimeUnit.MILLISECONDS);
			stl.debug("shutdownGracefully done for workerGroup");
		}
		
		if (bossGroup!=null){
			stl.trace("initiate shutdownGracefully for bossGroup");
			bossGroup.shutdownGracefully(shutdownQuietPeriod, shutdownTimeout, TimeUnit.MILLISECONDS);
			stl.debug("shutdownGracefully done for bossGroup");
		}
		
		if (serverChannelFuture!=null){
			stl.trace("starting close serverChannel");

			serverChannelFuture.channel().close();
			stl.debug("serverChannel closed");
		}
		
		if (sBoot!=null && sBoot.group()!=null)
			sBoot.group().shutdownGracefully();
		stl.info("STOPPED spirit netty server '"+buildCfgHierarchyInfo()+"'");
	}
	// ###########################
	// ### start - ServerStats ###
	// ###########################
	
	public synchronized void increaseActualOpenChannels() {
		// Both updates are synchronized so concurrent increments and decrements do not lose
		// counts.
		actualOpenChannels++;
	}
	public synchronized void decreaseActualOpenChannels() {
		actualOpenChannels--;
	}
	public int actualOpenChannels() {
		return actualOpenChannels;
	}
	
	// ###########################
	// ###  end  - ServerStats ###
	// ###########################
	
}
