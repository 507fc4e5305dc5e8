package net.brarofen.lib.tantora.engine.core;

import java.io.Serializable;
import java.util.List;

/** A game account. */
public class Account implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String email, password;
	private String name;
	// Per-account settings
	private String autoBattleParam, browserParameter;
	private List<String> noRepairList, privateBookmarks, partsSets, avatarPartsSets;

	public Account(String email, String password) {
		this.email = email;
		this.password = password;
	}

	public String getEmail() { return email; }
	public String getPassword() { return password; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public void setAutoBattleParam(String autoBattleParam) { this.autoBattleParam = autoBattleParam; }
	public void setNoRepairList(List<String> noRepairList) { this.noRepairList = noRepairList; }
	public void setBrowserParameter(String browserParameter) { this.browserParameter = browserParameter; }
	public void setPrivateBookmarks(List<String> privateBookmarks) { this.privateBookmarks = privateBookmarks; }
	public void setPartsSets(List<String> partsSets) { this.partsSets = partsSets; }
	public void setAvatarPartsSets(List<String> avatarPartsSets) { this.avatarPartsSets = avatarPartsSets; }
}
