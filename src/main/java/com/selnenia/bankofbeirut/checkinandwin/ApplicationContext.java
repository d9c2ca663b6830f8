/*
 * Application object that keeps state shared across activities: an invite-friend flag and a
 * Facebook friend list, read and written through plain accessors.
 */
package com.selnenia.bankofbeirut.checkinandwin;

import android.app.Application;

import com.facebook.model.GraphUser;

import java.util.List;

public class ApplicationContext extends Application {
	private boolean inviteFriend = false;
	/**
	 * Null until setListOfFriends is first called.
	 */
	private List<GraphUser> listOfFriends;

	public boolean isInviteFriend() {
		return inviteFriend;
	}

	public void setInviteFriend(boolean inviteF) {
		this.inviteFriend = inviteF;
	}

	public List<GraphUser> getListOfFriends() {
		return listOfFriends;
	}

	public void setListOfFriends(List<GraphUser> listOfFriends) {
		this.listOfFriends = listOfFriends;
	}
}
