package com.netease.htprotect;

import com.netease.htprotect.factory.HeartBeatInfoProvider;
import java.util.ArrayList;

/**
 * Singleton that polls the native provider and fans out heartbeat messages to registered receivers
 * on one background thread.
 */
public class NetHeartBeat
  implements Runnable
{
  public static final int INFO_TYPE_CHEATINFO = 3;
  public static final int INFO_TYPE_ENC_HEARTBEAT = 2;
  public static final int INFO_TYPE_HEARTBEAT = 1;
  private static volatile NetHeartBeat instance = null;
  private static HeartBeatInfoProvider infoProvider = null;
  private static volatile boolean running = false;
  private static Thread thread = null;
  private static ArrayList receivers;

  static
  {
    receivers = new ArrayList();
  }

  private NetHeartBeat() {}

  private static void dispatchInfo(int infoType, String info)
  {
    if (info == null)
      return;
    try {
	    // Copies the receivers under the lock so callbacks run unlocked and can add receivers
	    // meanwhile.
	    ArrayList localReceiver = new ArrayList();
	    synchronized (NetHeartBeat.class) {
	      localReceiver.addAll(receivers);
	    }
	      java.util.Iterator iterator = localReceiver.iterator();
	      while(iterator.hasNext()){
	    	  InfoReceiver receiver = (InfoReceiver)iterator.next();
	    	  receiver.onReceive(infoType, info);
	      }
    } catch (Exception localException) {
    }
  }

  private static String getCheatInfo()
  {
    try
    {
      String str = infoProvider.b(3, "");
      return str;
    } catch (UnsatisfiedLinkError localUnsatisfiedLinkError) {
    }
    // "-1" means the native library is not loaded; the run loop treats it as a stop signal.
    return "-1";
  }

  private static String getEncHeartBeat()
  {
    try
    {
      String str = infoProvider.b(2, "");
      return str;
    } catch (UnsatisfiedLinkError localUnsatisfiedLinkError) {
    }
    return "-1";
  }

  private static String getHeartBeat()
  {
    try
    {
      String str = infoProvider.b(1, "");
      return str;
    } catch (UnsatisfiedLinkError localUnsatisfiedLinkError) {
    }
    return "-1";
  }

  public static NetHeartBeat getInstance()
  {
    if (instance == null)
      synchronized (NetHeartBeat.class) {
    	  if (instance == null) {
        infoProvider = new HeartBeatInfoProvider();
    		  instance = new NetHeartBeat();
      }
    }
    return instance;
  }

  public static void addInfoReceiver(InfoReceiver receiver){
	  if(receiver == null) return;
	  
	  synchronized(NetHeartBeat.class){
		  receivers.add(receiver);
	  
	  // The first registration starts the thread; the check and set of running share the lock.
	  if(!running){
		  running = true;
		  
		  thread = new Thread(getInstance());
		  thread.start();
	  }
	  }
  }

  @Override
  public void run() {
	    int maxTry = 10;
	    int tryCount = 0;
	    // Wait for the heartbeat to become ready; give up after the last try
	    while(tryCount<=maxTry){
	    	if(NetHeartBeat.getHeartBeat().equals("true")){
	    		break;
	    	}
	    	tryCount++;
	    	try{
	    		Thread.sleep(1000);
	    	} catch(Exception localException) {
	    	}
	    }
	    
	    if(tryCount<=maxTry) {
	    	try{
	    		while(true){
	    		      try
	    		      {
	    		        Thread.sleep(1000);
	    		      } catch (Exception localException) {
	    		      }
	    		      int j;
	    		      String s1;
	    		      try
	    		      {
	    		    	  String encHeartBeat = getEncHeartBeat();
	    		    	  if((encHeartBeat == null) || (encHeartBeat.equals("-1"))){
	    		    		  break;
	    		    	  }
	  	    		      // Expected format is "<type>&<payload>". A missing '&' or a non-numeric
	  	    		      // type ends the loop, while a type of 0 or less skips that message.
	  	    		      int i = encHeartBeat.indexOf('&');
	  	    		      if(i==-1){
	  	    		    	  break;
	  	    		      }
	  	    		      j = Integer.parseInt(encHeartBeat.substring(0, i));
	  	    		      if(j<=0){
	  	    		    	  continue;
	  	    		      }
		  	    		  i +=1;
		  	    		  s1 = encHeartBeat.substring(i);
		  	    		  if(s1==null){
		  	    			  continue;
		  	    		  }
	    		      } catch (Exception localException) {
	    		    	  break;
	    		      }
	    		      try
	    		      {
		  	    		  ArrayList localArrayList = new ArrayList();
		  	    		  synchronized (NetHeartBeat.class){
		  	    			  localArrayList.addAll(receivers);
		  	    		  }
			  	    		        	  
			  	    	  java.util.Iterator<InfoReceiver> itor = localArrayList.iterator();
				  	      while(itor.hasNext()){
				  	    	  InfoReceiver localInfoReceiver = (InfoReceiver)itor.next();
				  	    	  localInfoReceiver.onReceive(j, s1);
				  	      }
	    		      } catch (Exception localException) {
	    		      }
	    		}
	    	} finally {
  		        // Always runs once the loop exits, and clears running so a later addInfoReceiver
  		        // can restart the thread.
  		        getCheatInfo();
  		        running = false;
  		}
	    }else{
	    	running = false;
	    }
	    
	  
  }

  public static abstract interface InfoReceiver
  {
    public abstract void onReceive(int paramInt, String paramString);
  }
}
