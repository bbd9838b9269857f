/*
 * Wraps Android runtime permission requests in two flows that share static state. request checks a
 * permission. If it is not granted, request stores a WhenClick under the permission name and asks
 * the system with CODE. startReqPermission first shows an explanation dialog, stores a
 * ReqPermissionCallBack and asks with REQ_PERMISSION_CODE. The activity must pass its permission
 * results to onRequestPermissionsResult, which picks the flow by request code. A grant on the
 * second flow reaches its callback; a denial shows dialogs that retry, open the app's settings
 * page or exit. showDialog separately builds per-permission denial dialogs.
 */
package com.netease.yokaikoya;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

/**
 * Every member is static, so the state is process-wide and holds at most one pending callback per
 * permission name in each map.
 */
public class PermissionManager {

/**
 * Set by startReqPermission and used by onReqPermissionResult and its dialogs; it must be an
 * Activity, because it is cast to one for the rationale check and for toSettingPage.
 */
private static Context m_reqContext = null;


    
	/**
	 * Returns true at once when the permission is already granted, without storing or calling w.
	 * Otherwise it returns false, and w is called later from onRequestPermissionsResult. A second
	 * call for the same permission before the result replaces the earlier listener.
	 */
	public static boolean request(Activity h, WhenClick w, String permission ){
		
		// Stored even when the permission is granted, so the fine-location branch in
		// onRequestPermissionsResult uses the latest activity passed here.
		m_activity = h;
		int status = ContextCompat.checkSelfPermission(h, permission);
	    if(status != PackageManager.PERMISSION_GRANTED){ 		
			sMap.put(permission, w);
			ActivityCompat.requestPermissions(h,
					new String[]{permission},CODE);
			return false;
	    }

	   
	    return true;	 		
		
	}
	
    public interface WhenClick{

    	/**
    	 * Receives true when the permission was granted and false otherwise.
    	 */
    	public abstract void onClick(boolean result);
    }    
    
    
    /**
     * Keyed by permission name; entries are never removed, so a later CODE result for the same
     * name reaches the same listener again.
     */
    private static Map<String,WhenClick> sMap = new HashMap<String,WhenClick>();
    private static final int CODE = 7777;
    /**
     * The two codes must differ, because onRequestPermissionsResult chooses the flow by comparing
     * the incoming code with each of them.
     */
    private static final int REQ_PERMISSION_CODE = 8888;
    private static Activity m_activity = null;
    /**
     * Holds the pending ReqPermissionCallBack per permission; an entry is removed only after a
     * grant has been reported for it.
     */
    private static Map<String,ReqPermissionCallBack> sRepPermisstionMap = new HashMap<String, ReqPermissionCallBack>();

	/**
	 * Meant to receive the activity's permission-result arguments unchanged, with permissions and
	 * grantResults in matching order.
	 */
	public static void onRequestPermissionsResult(int code,
			String[] permissions, int[] grantResults) {
		
		// Only the CODE flow reports per-permission results through WhenClick; REQ_PERMISSION_CODE
		// results go to onReqPermissionResult. Other request codes are ignored.
		if(CODE == code){
			
			
			// j keeps grantResults aligned with permissions. For example, with permissions
			// {CAMERA, ACCESS_FINE_LOCATION} and results {granted, denied}, the CAMERA listener
			// gets true, the location listener gets false, and location updates are not started.
			int j = 0;
			for(String permission : permissions){
				
				WhenClick w = sMap.get(permission);
				if(w != null)
				{
					w.onClick(grantResults[j] == PackageManager.PERMISSION_GRANTED);				
				}
					
				// Checked whether or not a WhenClick was stored for this permission, so a granted
				// fine location always starts updates on the stored activity.
				if(permission.equals(Manifest.permission.ACCESS_FINE_LOCATION))
				{
					if((grantResults[j] == PackageManager.PERMISSION_GRANTED))
					{
						if(m_activity != null)
							((Client)m_activity).startUpdatingLocation();
					}
				}
				
				j++;				
				
			}
						
		}else if (REQ_PERMISSION_CODE == code)
		{			

			onReqPermissionResult(code, permissions, grantResults);			
						
		}
		
	}
	

	  /**
	   * Looks up a resource id by name at run time in the app's own package, so the neox_*
	   * resources are found without compile-time references; getIdentifier returns 0 when no such
	   * resource exists.
	   */
	  private static int getResId(Context context, String typeName, String name){
	        String package_name = context.getPackageName();
	        return context.getResources().getIdentifier(name, typeName, package_name);
	    }	  
	
	
    /**
     * Opens the system application-details screen for this package, where the user can change its
     * permissions. FLAG_ACTIVITY_NEW_TASK lets the screen start in its own task.
     */
    private static void toSettingPage(Activity context){
        Intent it  = new Intent();
    	it.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
    	it.setData(Uri.fromParts("package", context.getPackageName(), null));
 
    	it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |  
                    Intent.FLAG_ACTIVITY_NEW_TASK);
    	context.startActivity(it);
    }	
	
	
	/**
	 * The context must be an Activity, because it is cast to one for the rationale check and
	 * inside every listener.
	 */
	public static void showDialog(final Context context, String permission) {
        String title = "";
        String msg = "";
        int positive_txt = 0;
        int icon = 0;
        DialogInterface.OnClickListener listener = null;
        // Evaluated once, when the dialog is built, and read only by the GET_ACCOUNTS listener.
        final boolean showRationale=  ActivityCompat.shouldShowRequestPermissionRationale((Activity)context,permission);
        
        title=context.getString(getResId(context,"string","neox_permission_deny_title"));
        positive_txt=getResId(context,"string","neox_confirm");
        
        // Only this branch keeps the neox_confirm button text; every other matching branch
        // switches the button to neox_settings.
        if(permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            msg = context.getString(getResId(context,"string","neox_permission_deny_msg_write_external"));
            // The resource text marks line breaks with "@#", which are turned into real newlines
            // here.
            msg = msg.replace("@#","\n");
            listener = new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {							
    				// Request code 0 matches neither CODE nor REQ_PERMISSION_CODE, so
    				// onRequestPermissionsResult ignores this result.
    				ActivityCompat.requestPermissions( (Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
    						0);
                }
            };
        }else if(permission.equals(Manifest.permission.GET_ACCOUNTS)){
            msg = context.getString(getResId(context,"string","neox_permission_deny_msg_get_account"));
            positive_txt=getResId(context,"string","neox_settings");
            listener = new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
							// When the system would show no rationale, the settings page is opened
							// first. In both cases the process then exits with status 1.
							if(!showRationale){								
								toSettingPage((Activity)context);
							}
                            System.exit(1);
                }
            };
        }else if(permission.equals(Manifest.permission.RECORD_AUDIO)){
            msg = context.getString(getResId(context,"string","neox_permission_deny_msg_record_audio"));
            positive_txt=getResId(context,"string","neox_settings");
            listener = new OnClickListener() {				
                @Override
                public void onClick(DialogInterface dialog, int which) {
					toSettingPage((Activity)context);
                }
            };    	
        }else if(permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)){
            msg = context.getString(getResId(context,"string","neox_permission_deny_msg_get_location"));
            positive_txt=getResId(context,"string","neox_settings");
            listener = new OnClickListener() {				
                @Override
                public void onClick(DialogInterface dialog, int which) {    				
					toSettingPage((Activity)context);
                }
            };   
	    }else if(permission.equals(Manifest.permission.CAMERA)){
            msg = context.getString(getResId(context,"string","neox_permission_deny_msg_camera"));
            positive_txt=getResId(context,"string","neox_settings");
            listener = new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	toSettingPage((Activity)context);
                }
            };
        }
        
        // When permission matches none of the branches above, the dialog shows an empty message
        // and a null listener, so the button only dismisses it.
        icon = context.getApplicationInfo().icon;        
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(positive_txt, listener)
                .setCancelable(false)				
                .setIcon(icon)
                .create();
        		// Together with setCanceledOnTouchOutside(false), this means only the positive
        		// button closes the dialog.
        		dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
	}	
	
	
	/**
	 * Shows a non-cancelable explanation dialog. Its confirm button requests permission with
	 * REQ_PERMISSION_CODE. Only WRITE_EXTERNAL_STORAGE gets a message text; for any other
	 * permission the message is empty.
	 */
	public static void startReqPermission(final Context context, final String permission, ReqPermissionCallBack back) {
		// Stored so the REQ_PERMISSION_CODE result handler can build follow-up dialogs and request
		// again.
		m_reqContext = context;

	    String title = "";
	    String msg = "";
	    int positive_txt = 0;
	    int icon = 0;	    
	    	    
	    title=context.getString(getResId(context,"string","neox_permission_deny_title"));
	    positive_txt=getResId(context,"string","neox_confirm");
     	    
    	// Any other permission leaves msg empty while still showing the same title and button.
    	if(permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
             msg = context.getString(getResId(context,"string","neox_permission_deny_msg_write_external"));
             msg = msg.replace("@#","\n");
    	}
    	    
        //申请权限的回调
        sRepPermisstionMap.put(permission, back);
        
        OnClickListener listener = new OnClickListener() {
        	@Override
        	public void onClick(DialogInterface dialog, int which) {
        		
				// The result returns through onRequestPermissionsResult, which passes it on to
				// onReqPermissionResult because of this request code.
				ActivityCompat.requestPermissions( (Activity) context, new String[]{permission},
						REQ_PERMISSION_CODE);
        	}
        };					

        // m_reqContext was just set to context, so this is the same context's application icon.
        icon = m_reqContext.getApplicationInfo().icon;        
       final Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(positive_txt, listener)
                .setCancelable(false)				
                .setIcon(icon); 
        
        
        
		((Activity) context).runOnUiThread(new Runnable(){
			   @Override
			   public void run() {
	                // The dialog is created and shown on the UI thread, so callers on other
	                // threads can use startReqPermission; only the builder is set up on the
	                // caller's thread.
	                AlertDialog dialog = builder.create();
	        		dialog.setCancelable(false);
	                dialog.setCanceledOnTouchOutside(false);
	                dialog.show();
			   }
			   
			
		});	        
		
		
	}	
		
		/**
		 * onResult is called only with true after a grant. A denial never produces a false result;
		 * it leads to the follow-up dialogs instead.
		 */
		public interface ReqPermissionCallBack {
		
			public void onResult(String permission, boolean result);
		        
		}		
		
				
		
		public static void onReqPermissionResult(int requestCode, String[] permissions,
				int[] grantResults) {
			
			// Only the first entry is read, because startReqPermission and the retry dialog always
			// request a single permission under REQ_PERMISSION_CODE. An interrupted request comes back empty.
			if (permissions.length == 0 || grantResults.length == 0) {
				return;
			}
			final String permission = permissions[0];
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				
				ReqPermissionCallBack myCallBack = sRepPermisstionMap.get(permission);
				if (myCallBack != null) {
							
					myCallBack.onResult(permission, true);
					
					// Removed after reporting, so a later grant for the same name does not call
					// the callback again.
					sRepPermisstionMap.remove(permission);
					
				}						
				
			}else{
				
				// The rationale check is made for the denied permission. The dialog texts below are
				// always the external-storage ones.
				boolean showRequest =  ActivityCompat.shouldShowRequestPermissionRationale((Activity) m_reqContext, permission);
				
				// When the system would show a rationale, the dialog offers to ask again.
				// Otherwise a new request may not reach the user, so the dialog offers the
				// settings page instead.
				if( showRequest )
				{
							//提示一下，让其打开
					
							int cancelTextId = getResId(m_reqContext,"string","neox_cancel");				
							int positiveTextId = getResId(m_reqContext,"string","neox_resettings");
							
							
			                OnClickListener n_listener  = new OnClickListener() {
				                		@Override
					                    public void onClick(DialogInterface dialog, int which) {
												// Cancel ends the process with status 0, as it does
												// in the settings-page dialog below.
												System.exit(0);
					                    }
					            };
													
							
					        OnClickListener p_listener = new OnClickListener() {
					                @Override
					                public void onClick(DialogInterface dialog, int which) {
					                
							        	// The final permission captured from the outer scope is
							        	// the only entry, which keeps the retry within the
							        	// single-entry shape this method reads.
							        	String[] permissions=new String[1];
							        	permissions[0] = permission;
							     		
										// The retry uses REQ_PERMISSION_CODE so its result comes back through
										// this method again, looping until the user grants or
										// cancels.
										ActivityCompat.requestPermissions( (Activity) m_reqContext, permissions,
												REQ_PERMISSION_CODE);
							                
					              }
					        };

		                    
					        String title = "";
					        String msg = "";					        

					        title = m_reqContext.getString(getResId(m_reqContext,"string","neox_tips"));
			                msg = m_reqContext.getString(getResId(m_reqContext,"string","neox_permission_tip_msg_write_external"));
	                        
				            int  icon = m_reqContext.getApplicationInfo().icon;        
				            AlertDialog dialog = new AlertDialog.Builder(m_reqContext)
				                .setTitle(title)
				                .setMessage(msg)
				                .setNegativeButton(cancelTextId, n_listener)				                
				                .setPositiveButton(positiveTextId,p_listener)				                
				                .setIcon(icon)
				                .setCancelable(false)	
				                .create();
				        		dialog.setCancelable(false);
				                dialog.setCanceledOnTouchOutside(false);
				                dialog.show();
						                
					
				}else
				{
						//提示一下，跳转到详细设置界面
					
							int cancelTextId = getResId(m_reqContext,"string","neox_cancel");				
							int positiveTextId = getResId(m_reqContext,"string","neox_settings");	
					
			                OnClickListener n_listener = new OnClickListener() {
			                		@Override
				                    public void onClick(DialogInterface dialog, int which) {
			        					System.exit(0);
				                    }
				            };
			        
			        
			                 OnClickListener p_listener = new OnClickListener() {
			                    @Override
			                    public void onClick(DialogInterface dialog, int which) {
										// The stored callback stays in sRepPermisstionMap, because
										// only a grant result handled here removes it.
										toSettingPage((Activity) m_reqContext);
			                    }
			                };

							
					        String title = m_reqContext.getString(getResId(m_reqContext,"string","neox_tips"));
	                        String msg = m_reqContext.getString(getResId(m_reqContext,"string","neox_permission_tip_msg_write_external"));
		                        
		                        
	                        int icon = m_reqContext.getApplicationInfo().icon;        
	                        AlertDialog dialog = new AlertDialog.Builder(m_reqContext)
	                            .setTitle(title)
	                            .setMessage(msg)
	                            .setNegativeButton(cancelTextId, n_listener)
	                            .setPositiveButton(positiveTextId,p_listener)
	                            .setIcon(icon)
	                            .setCancelable(false)
	                            .create();
	                    		dialog.setCancelable(false);
	                            dialog.setCanceledOnTouchOutside(false);
	                            dialog.show();					
							
					
				}	    
	        
	
			}					   	
		}

		
}
