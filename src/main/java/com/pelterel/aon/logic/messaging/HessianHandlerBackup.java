/*
 * Wraps a Hessian proxy for the remote messaging service in a process-wide singleton that logs in,
 * logs out, sends and receives SMS and MMS, and acknowledges received messages. getInstance builds
 * the proxy once, using the first Context's class loader. Every later call forwards its
 * credentials to that proxy and treats any response status other than "OK" as failure, throwing
 * AonException with the response code. The two send methods first block until AonChatReceiver
 * reports it has started receiving, then record the outcome on the AonChat through AonChatHandler.
 * MMS sends also build a SMIL layout from the attachment type strings.
 */
package com.pelterel.aon.logic.messaging;

import android.content.Context;

import com.caucho.hessian.client.HessianProxyFactory;
import com.pelterel.aon.AonError;
import com.pelterel.aon.config.AonApi;
import com.pelterel.aon.logic.chat.AonChat;
import com.pelterel.aon.logic.chat.AonChatHandler;
import com.pelterel.aon.logic.chat.AonChatReceiver;
import com.pelterel.aon.logic.common.AonException;
import com.priretec.aon.messaging.entity.BaseMsgResp;
import com.priretec.aon.messaging.entity.MMSMessageWithMediaAttachments;
import com.priretec.aon.messaging.entity.Media;
import com.priretec.aon.messaging.entity.NotifyLoginMsgResp;
import com.priretec.aon.messaging.entity.ReceiveMMSResp;
import com.priretec.aon.messaging.entity.ReceiveSMSResp;
import com.priretec.aon.messaging.entity.SMSMessage;
import com.priretec.aon.messaging.remoting.IRemoteByodService;
import com.priretec.vakalibrary.LogManager;

import java.net.MalformedURLException;
import java.util.List;

public class HessianHandlerBackup
{
	/**
	 * Log tag passed to every LogManager call in this class.
	 */
	private static final String TAG = "Hessian";
	
    private static final String serviceUrl = AonApi.HESSIAN_SERVICE;
    private static final String DEVICE_TYPE = "ANDROID";
    /**
     * 120 * 1000 = 120000 ms, so a remote call may wait up to two minutes for a reply before the
     * read times out.
     */
    private static final long TIMEOUT_MS = 120 * 1000;

    /**
     * Created lazily by getInstance and cleared by destroyInstance, after which the next
     * getInstance builds a fresh proxy and instance id.
     */
    private static HessianHandlerBackup sInstance = null;

    /**
     * Set once from the construction time in milliseconds, as a decimal string.
     */
    private String mInstanceId = null;
    /**
     * Stays null when buildRemoteService hits a malformed URL, so every forwarding method then
     * fails on dereference.
     */
    private IRemoteByodService mRemoteService = null;
    private Context mContext = null;
    
    private HessianHandlerBackup(Context context)
    {
    	mContext = context;
        // The proxy is built with the context's class loader, so deserialized response classes are
        // resolved through that loader.
        mRemoteService = buildRemoteService(mContext.getClassLoader());
        mInstanceId = System.currentTimeMillis()+"";
    }
    
    public static HessianHandlerBackup getInstance(Context context)
    {
        // The context argument is used only when no instance exists; later calls ignore it.
        if (sInstance == null)
        {
            sInstance = new HessianHandlerBackup(context);
        }

        return sInstance;
    }
    
    public static void destroyInstance()
    {
    	sInstance = null;
    }
    
    private IRemoteByodService buildRemoteService(ClassLoader cl)
    {
        HessianProxyFactory factory = new HessianProxyFactory();
        factory.setReadTimeout(TIMEOUT_MS);
        // Asks for Hessian 1 replies and sends each request unchunked, so the whole body goes out
        // with a known length.
        factory.setHessian2Reply(false);
        factory.setChunkedPost(false);

        IRemoteByodService remoteByodService = null;

        try
        {
            remoteByodService = (IRemoteByodService) factory.create(IRemoteByodService.class, serviceUrl, cl);
        }
        catch (MalformedURLException e)
        {

            // On a bad URL the error is only printed and null is returned.
            e.printStackTrace();
        }
        return remoteByodService;
    }
    
    /**
     * Returns the session id issued by the server. Note that the remote call takes sessionId
     * before deviceToken, which is the reverse of this method's parameter order.
     */
    public String notifyLogin(String pn, String aon, String token, String deviceToken, String sessionId, String uniqueId) throws AonException
    {
        BaseMsgResp resp;
        String sessionid = null;
        
        String appVersion = "";
        try{
        	// If the package lookup throws for any reason, appVersion stays "" and login proceeds.
        	appVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0 ).versionName;
        }
        catch(Exception e){}
        
        // The SMC token and session id are masked with "***" so that secrets stay out of the log.
        LogManager.d(TAG, "notifyLogin: \n Primary: "+pn+"\n Secondary: "+aon+"\n SMC Token: "+"***"+"\n Push Token: "+deviceToken+"\n Session ID: "+"***"+"\n Device ID: "+uniqueId);
        
        resp = mRemoteService.notifyLoginAon(pn, aon, token, sessionId, deviceToken, DEVICE_TYPE, appVersion, uniqueId);

        if("OK".equals(resp.getStatus())){

        	// The cast relies on the server returning a NotifyLoginMsgResp whenever the status is
        	// "OK".
        	sessionid= ((NotifyLoginMsgResp)resp).getSessionId();

        }
        else{
        	LogManager.d(TAG, "login failed:"+resp.getStatus()+":"+resp.getCode());
        	throw new AonException("login failed! (remember to cater if called login for other numbers) " + resp.getCode(), "FAIL", resp.getCode());
        }
        
        return sessionid;
    }
    
    public void notifyLogout(String pn, String aon, String token, String sessionId) throws AonException
    {
        BaseMsgResp resp;
        
        LogManager.d(TAG, "notifyLogout:"+pn+"/"+aon+"/"+"***"+"/"+"***");
        
        // Any status other than "OK" becomes an AonException that carries the server's code.
        resp = mRemoteService.notifyLogoutAon(pn, aon, token, sessionId);

        if(!"OK".equals(resp.getStatus()))
        {
        	throw new AonException("logout failed! (remember to cater for other numbers) " + resp.getCode(), "FAIL", resp.getCode());
        }
    }
    
    public void sendSms(String pn, String aon, String token, String sessionId, List<String> receivers, String text, AonChat chat) throws AonException
    {
    	// wait until the message receiver has started
    	while(AonChatReceiver.getInstance(mContext).isStartedReceiveMessage()==false)
		{
			LogManager.d(TAG, "sendSms wait...");
			try
			{
				Thread.sleep(500);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
    	
        SMSMessage sms = new SMSMessage();
        sms.setOa(aon);
        sms.setDa(receivers); // Contact List
        // String.getBytes() uses the platform default charset, which is UTF-8 on Android.
        sms.setText(text.getBytes());
        
        LogManager.d(TAG, "sendSms:"+pn+"/"+aon+"/"+"***"+"/"+"***");
        
		BaseMsgResp resp = null;
		AonChatHandler chatHandler;
		
		try{
			// If the chat handler cannot be obtained, the method returns silently, without sending
			// and without marking the chat.
			chatHandler = AonChatHandler.getInstance(mContext);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return;
		}
		
		boolean exception = false;
		
		try
		{
			resp = mRemoteService.sendSMSAon(pn, aon, token, sessionId, sms);
			LogManager.d(TAG, "sendSms:"+pn+"/"+aon+"/"+"***"+"/"+"***" + " response:"+resp.getStatus());
		}
		catch(Exception ex)
		{
			LogManager.d(TAG, "sendSms failed (" + aon + ") with exception:"+ex.getMessage());
			ex.printStackTrace();

			exception = true;
		}
		
		// Three outcomes follow: a transport exception or null response, a non-"OK" status, or
		// success. Each one sets the sent flag both on the chat object and through the handler,
		// and both failure cases throw.
		if(exception==true || resp==null)
		{
			chat.setIsSent(false);
			chatHandler.setChatIsSent(chat, false);
			
			// exception or null
			throw new AonException("", "FAIL", "");
		}
		else if(!"OK".equals(resp.getStatus()))
		{
			LogManager.d(TAG, "send failed:"+resp.getStatus()+":"+resp.getCode());
			
			// mark chat as not sent
			chat.setIsSent(false);
			chatHandler.setChatIsSent(chat, false);
			
			//throw exception
			throw new AonException(resp.getCode(), "FAIL", resp.getCode());
		}
		else
		{
			//success
			
			// mark chat as sent
			chat.setIsSent(true);
			chatHandler.setChatIsSent(chat, true);
		}
    }    

    public void sendMms(String pn, String aon, String token, String sessionId, List<String> receivers, String text, List<Media> attachments, AonChat chat) throws AonException
    {
    	// wait until the message receiver has started
    	while(AonChatReceiver.getInstance(mContext).isStartedReceiveMessage()==false)
		{
			LogManager.d(TAG, "sendMms wait...");
			try
			{
				Thread.sleep(500);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
    	
        MMSMessageWithMediaAttachments mms = new MMSMessageWithMediaAttachments();
        mms.setOa(aon);
        mms.setDa(receivers); // ContactList
        mms.setAttachments(attachments);
        mms.setText(text.getBytes());


        // Example: with one image attachment and text "hi", smil becomes the prefix, then a text
        // par, then an img par, then the suffix. An attachment whose type contains none of
        // "image", "audio" or "video" adds nothing. Because "image" is checked first, it wins when
        // a type contains more than one of these words.
        String smil = getSmilPrefix();
        if(attachments!=null)
	        for(int i=0;i<attachments.size();i++){
	            String type = attachments.get(i).getType();
	            if(type.indexOf("image")!=-1)
		            {
			            smil += getImageSmilPar(attachments.get(i).getFilename(),text);
		            }
	            else if(type.indexOf("audio")!=-1)
		            {
			            smil += getAudioSmilPar(attachments.get(i).getFilename());
		            }
	            else if(type.indexOf("video")!=-1)
		            {
			            smil += getVideoSmilPar(attachments.get(i).getFilename());
		            }
	        }
        
        smil += getSmilSuffix();
        
        // With null or empty attachments, the built prefix and suffix are discarded and the SMIL
        // is sent as "".
        if(attachments!=null && attachments.size()!=0)
        {
        	mms.setSmil(smil);
        }
        else
        {
        	mms.setSmil("");
        }
        
        LogManager.d(TAG, "sendMms smil:"+smil);
        
        // Only the first attachment's filename is logged, or "null" when there are none.
        LogManager.d(TAG, "sendMms:"+pn+"/"+aon+"/"+"***"+"/"+"***"+". "+(attachments!=null && attachments.size()>0?attachments.get(0).getFilename():"null"));
        
		BaseMsgResp resp = null;
		AonChatHandler chatHandler;
		
		try{
			chatHandler = AonChatHandler.getInstance(mContext);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return;
		}
		
		boolean exception = false;
		
		try
		{
			resp = mRemoteService.sendMMSAon(pn, aon, token, sessionId, mms);
			LogManager.d(TAG, "sendMms:"+pn+"/"+aon+"/"+"***"+"/"+"***"+". "+(attachments!=null && attachments.size()>0?attachments.get(0).getFilename():"null") + " response:"+resp.getStatus());
		}
		catch(Exception ex)
		{
			LogManager.d(TAG, "sendMms failed (" + aon + ") with exception:"+ex.getMessage());
			ex.printStackTrace();

			exception = true;
		}
		
		if(exception==true || resp==null)
		{
			chat.setIsSent(false);
			chatHandler.setChatIsSent(chat, false);
			
			// exception or null
			throw new AonException("", "FAIL", "");
		}
		else if(!"OK".equals(resp.getStatus()))
		{
			LogManager.d(TAG, "sendMms failed (" + aon + "):"+(resp.getStatus())+":"+resp.getCode());
			
			// mark chat as not sent
			chat.setIsSent(false);
			chatHandler.setChatIsSent(chat, false);
			
			//throw exception
			throw new AonException(resp.getCode(), "FAIL", resp.getCode());
		}
		else
		{
			//success
			
			// mark chat as sent
			chat.setIsSent(true);
			chatHandler.setChatIsSent(chat, true);
		}
    }      
    
    public String getEchoString(String msg)
    {
        // Sends msg to the remote echo test and returns the server's reply unchanged.
        return mRemoteService.echoTesting(msg);
    }    

    public ReceiveSMSResp receiveSms(String pn, String aon, String token, String sessionId) throws AonException
    {
        BaseMsgResp resp;
        
        LogManager.d(TAG, "receiveSms:"+pn+"/"+aon+"/"+"***"+"/"+"***");
        
        resp = mRemoteService.receiveSMSAon(pn, aon, token, sessionId);
        
        LogManager.d(TAG, "receiveSms:"+pn+"/"+aon+"/"+"***"+"/"+"***" + " response:"+resp.getStatus());

        // On failure, the exception message is the AonError.ReceiveSMSFail name rather than the
        // server code, which travels as the third argument.
        if(!"OK".equals(resp.getStatus()))
        {
    		LogManager.d(TAG, "receiveSms failed:"+(resp.getStatus())+":"+resp.getCode());
    		//throw exception
    		throw new AonException(AonError.ReceiveSMSFail.name(), "FAIL", resp.getCode());
        }
        
        // The cast assumes that an "OK" response to receiveSMSAon is a ReceiveSMSResp.
        return (ReceiveSMSResp)resp;
    }    

    public void acknowledgeSMSReceipt(String pn, String aon, String token, String sessionId, String msgId) throws AonException
    {
        BaseMsgResp resp;
        
        LogManager.d(TAG, "ack SMS: pn:"+pn+", aon:"+aon+", token:"+"***"+", sesisonId:"+"***"+". msgId:"+msgId);
        
        // Tells the server that the message with msgId has been received. Any status other than
        // "OK" throws.
        resp = mRemoteService.acknowledgeSMSReceiptAon(pn, aon, token, sessionId, msgId);

        if(!"OK".equals(resp.getStatus()))
        {
    		LogManager.d(TAG, "ack sms failed:"+(resp.getStatus())+":"+resp.getCode());
    		//throw exception
    		throw new AonException("acknowledgeSMSReceipt failed!", "FAIL", resp.getCode());
        }
    }    

    public void acknowledgeMMSReceipt(String pn, String aon, String token, String sessionId, String msgId) throws AonException
    {
        BaseMsgResp resp;
        
        LogManager.d(TAG, "ack MMS: pn:"+pn+", aon:"+aon+", token:"+"***"+", sesisonId:"+"***"+". msgId:"+msgId);
        
        // Same flow as acknowledgeSMSReceipt, but against the MMS receipt call.
        resp = mRemoteService.acknowledgeMMSReceiptAon(pn, aon, token, sessionId, msgId);

        if(!"OK".equals(resp.getStatus()))
        {
    		LogManager.d(TAG, "ack mms failed:"+(resp.getStatus())+":"+resp.getCode());
    		//throw exception
    		throw new AonException("acknowledgeMMSReceipt failed!", "FAIL", resp.getCode());
        }
    }    

    public ReceiveMMSResp receiveMms(String pn, String aon, String token, String sessionId) throws AonException
    {
        BaseMsgResp resp;
        
        LogManager.d(TAG, "receiveMms:"+pn+"/"+aon+"/"+"***"+"/"+"***");

        resp = mRemoteService.receiveMMSAon(pn, aon, token, sessionId);

        LogManager.d(TAG, "receiveMms:"+pn+"/"+aon+"/"+"***"+"/"+"***" + " response:"+resp.getStatus());

        if(!"OK".equals(resp.getStatus()))
        {
    		LogManager.d(TAG, "receiveMms failed:"+(resp.getStatus())+":"+resp.getCode());
    		//throw exception
    		throw new AonException(AonError.ReceiveMMSFail.name(), "FAIL", resp.getCode());
        }
        
        return (ReceiveMMSResp)resp;
    }    

    /**
     * Each image gets a 5000 ms image par in region2. When text is non-empty, a 5000 ms par for
     * source "text1" in region1 comes first, and it is repeated before every image attachment.
     */
    private String getImageSmilPar(String fileName, String text){
    	boolean fTextFlag = false;
    	if(text != null && text.length() > 0){
    		fTextFlag = true;
    	}
        return((fTextFlag?("<par dur=\"5000ms\"><text src=\"text1\" region=\"region1\"/></par>"):"")+"<par dur=\"5000ms\"><img src=\""+fileName+"\" region=\"region2\"/></par>");
    }

    private String getAudioSmilPar(String fileName){
        // Audio and video pars last 13000 ms and name no region.
        return("<par dur=\"13000ms\"><audio src=\""+fileName+"\" ></audio></par>");
	}

    private String getVideoSmilPar(String fileName){
        return("<par dur=\"13000ms\"><video src=\""+fileName+"\" ></video></par>");
	}

    private String getSmilPrefix(){
        // Defines two full-width regions stacked vertically: region1 in the top 50% with fit
        // "meet", and region2 in the bottom 50% with fit "scroll".
        return "<smil><head><layout><region id=\"region1\" top=\"0\" left=\"0\" height=\"50%\" width=\"100%\" fit=\"meet\"/><region id=\"region2\" top=\"50%\" left=\"0\" height=\"50%\" width=\"100%\" fit=\"scroll\"/></layout></head><body>";
    }

    private String getSmilSuffix(){
        return "</body></smil>";
    }
}
