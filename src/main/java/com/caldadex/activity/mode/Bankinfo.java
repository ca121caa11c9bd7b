/*
 * Plain holder of bank, account and name strings. Unlike BankList it is not Serializable, so it
 * cannot go into a Bundle through putSerializable.
 */
package com.caldadex.activity.mode;

public class Bankinfo {
	public String bank;
	public String account;
	public String name;

	public String getBank() {
		return bank;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
