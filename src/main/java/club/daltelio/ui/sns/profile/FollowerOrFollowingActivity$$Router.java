/*
 * Copies the "uid", "user_name" and "follow_type" entries of an incoming Bundle into the host
 * activity's userId, userName and followType fields. Each key is read only if present, and a
 * failed read or cast is printed and skipped, so that field keeps its previous value. A null
 * Bundle binds nothing.
 */
package club.daltelio.ui.sns.profile;

import android.os.Bundle;

import club.daltelio.baselibrary.router.RouterManager;
import club.daltelio.router.IRouter;

/**
 * ----------自动生成的代码，不要修改----------
 */
public final class FollowerOrFollowingActivity$$Router<T extends FollowerOrFollowingActivity> implements IRouter<T> {
	/**
	 * Each key has its own try block, so one bad value never stops the remaining keys from
	 * binding.
	 */
	@Override
	public final void bind(T host, Bundle intent) {
		if (intent !=null ){
			if (intent.containsKey("uid")){
				try {
					Object obj = intent.get("uid");
					RouterManager.castTo(obj);
					// The cast unboxes the stored object, so "uid" must hold a Long; any other
					// type throws ClassCastException, which is caught below.
					host.userId = (long)obj;
				} catch ( Exception e ){
					e.printStackTrace();
				}
			}
			if (intent.containsKey("user_name")){
				try {
					Object obj = intent.get("user_name");
					RouterManager.castTo(obj);
					host.userName = (java.lang.String)obj;
				} catch ( Exception e ){
					e.printStackTrace();
				}
			}
			if (intent.containsKey("follow_type")){
				try {
					Object obj = intent.get("follow_type");
					RouterManager.castTo(obj);
					// "follow_type" must be stored as an Integer for this unboxing to succeed.
					host.followType = (int)obj;
				} catch ( Exception e ){
					e.printStackTrace();
				}
			}
		}
	}
}
