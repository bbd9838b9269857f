/*
 * Runs a background loop that polls a HeartBeatInfoProvider and forwards the parsed messages to
 * registered receivers. Registering the first receiver creates the singleton, which also creates
 * the provider, and starts one thread running run. That thread waits for the plain heartbeat to
 * report "true", then fetches the encrypted heartbeat once a second. It splits each result into a
 * type and text and passes both to dispatchInfo. The class lock guards the static receiver list
 * and the thread start.
 */
package com.netease.htprotect;

import com.netease.htprotect.factory.HeartBeatInfoProvider;
import java.util.ArrayList;

public class NetHeartBeat
  implements Runnable
{
  /**
   * These type values match the arguments passed to the provider by getCheatInfo, getEncHeartBeat
   * and getHeartBeat.
   */
  public static final int INFO_TYPE_CHEATINFO = 3;
  public static final int INFO_TYPE_ENC_HEARTBEAT = 2;
  public static final int INFO_TYPE_HEARTBEAT = 1;
  private static volatile NetHeartBeat instance = null;
  private static HeartBeatInfoProvider infoProvider = null;
  private static volatile boolean running = false;
  private static Thread thread = null;
  private static ArrayList<InfoReceiver> receivers;

  static
  {
    receivers = new ArrayList<InfoReceiver>();
  }

  private NetHeartBeat() {}

  /**
   * Copies the list under the lock so receivers can register during delivery. An exception from
   * one receiver ends delivery of that message to the receivers after it.
   */
  private static void dispatchInfo(int infoType, String info)
  {
    if (info == null)
      return;
    try {
	    ArrayList<InfoReceiver> snapshot = new ArrayList<InfoReceiver>();
	    synchronized (NetHeartBeat.class) {
	      snapshot.addAll(receivers);
	    }
	      java.util.Iterator<InfoReceiver> iterator = snapshot.iterator();
	      while(iterator.hasNext()){
	    	  InfoReceiver receiver = iterator.next();
	    	  receiver.onReceive(infoType, info);
	      }
    } catch (Exception e) {
    }
  }

  private static String getCheatInfo()
  {
    try
    {
      // A missing native implementation is turned into "-1", which the heartbeat loop treats as a
      // signal to stop.
      return infoProvider.b(3, "");
    } catch (UnsatisfiedLinkError e) {
    }
    return "-1";
  }

  private static String getEncHeartBeat()
  {
    try
    {
      return infoProvider.b(2, "");
    } catch (UnsatisfiedLinkError e) {
    }
    return "-1";
  }

  private static String getHeartBeat()
  {
    try
    {
      return infoProvider.b(1, "");
    } catch (UnsatisfiedLinkError e) {
    }
    return "-1";
  }

  /**
   * Double-checked locking on the class lock; the provider is created together with the instance,
   * so the getters can use it only after this has run.
   */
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
	  // Receivers are never removed, and a receiver added twice is called twice.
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
	    // With maxTry at 10 the loop makes up to 11 checks, one second apart; tryCount reaches 11
	    // only if none returned "true".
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
	    	} catch(Exception e) {
	    	}
	    }
	    
	    if(tryCount<=maxTry) {
	    	try{
	    		while(true){
	    		      try
	    		      {
	    		        Thread.sleep(1000);
	    		      } catch (Exception e) {
	    		      }
	    		      int infoType;
	    		      String info;
	    		      try
	    		      {
	    		    	  String encHeartBeat = getEncHeartBeat();
	    		    	  // A null result, "-1", a missing '&' or a parse failure ends the loop,
	    		    	  // and the finally block then clears running.
	    		    	  if((encHeartBeat == null) || (encHeartBeat.equals("-1"))){
	    		    		  break;
	    		    	  }
	  	    		      int separator = encHeartBeat.indexOf('&');
	  	    		      if(separator==-1){
	  	    		    	  break;
	  	    		      }
	  	    		      // For "3&abc", separator is 1, infoType is 3 and info is "abc"; a type
	  	    		      // of 0 or less skips that message.
	  	    		      infoType = Integer.parseInt(encHeartBeat.substring(0, separator));
	  	    		      if(infoType<=0){
	  	    		    	  continue;
	  	    		      }
		  	    		  separator +=1;
		  	    		  info = encHeartBeat.substring(separator);
		  	    		  if(info==null){
		  	    			  continue;
		  	    		  }
	    		      } catch (Exception e) {
	    		    	  break;
	    		      }
	    		      dispatchInfo(infoType, info);
	    		}
	    	} finally {
  		        // Runs on every exit from the loop; clearing running lets a later addInfoReceiver
  		        // start a new thread.
  		        getCheatInfo();
  		        running = false;
  		}
	    }else{
	    	running = false;
	    }
	    
	  
  }

  public interface InfoReceiver
  {
    void onReceive(int infoType, String info);
  }
}
