package com.netease.godlikeshare;

import android.os.Bundle;

/**
 * Sharing one message to the GL app, and the GL app's answer.
 */
public class SendMessageToGL {
	public static final String SCENE_FIELD = "_glmessage_scene";
	public static final String TYPE_FIELD = "_glmessage_type";
	public static final String ERRCODE_FIELD = "_glmessage_errcode";
	public static final String ERRSTR_FIELD = "_glmessage_errstr";

	public static class Req extends BaseReq {
		public PostShareReqMessage message;

		public int scene;

		@Override
		public boolean isLegal() {
			return message != null && message.isLegal();
		}

		@Override
		public void setBundle(Bundle bundle) {
			bundle.putInt(SCENE_FIELD, scene);
			// The type written here is 1 for text and 2 for pictures.
			bundle.putInt(TYPE_FIELD, message.getType());
			message.setBundle(bundle);
		}
	}

	/**
	 * errCode 0 is a share done; the GL app gives any other code with a reason in errStr.
	 */
	public static class Resp {
		public int type;

		public int errCode;

		public String errStr;

		public void getDataFromBundle(Bundle bundle) {
			// Type 0 when absent, which matches no message kind.
			type = bundle.getInt(TYPE_FIELD, 0);
			// A missing code reads as -1, so an answer without one never counts as done.
			errCode = bundle.getInt(ERRCODE_FIELD, -1);
			errStr = bundle.getString(ERRSTR_FIELD, "");
		}
	}
}
