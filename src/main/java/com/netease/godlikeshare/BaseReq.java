package com.netease.godlikeshare;

import android.os.Bundle;

/**
 * A request to the GL app: checked with isLegal, then written into the bundle that is sent.
 */
public abstract class BaseReq {
	public abstract boolean isLegal();

	/**
	 * Precondition: isLegal has passed, because Req.setBundle uses its message directly.
	 */
	public abstract void setBundle(Bundle bundle);
}
