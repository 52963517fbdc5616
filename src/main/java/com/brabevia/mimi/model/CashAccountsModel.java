/*
 * Four text fields with plain accessors; the card number and phone are strings, so leading zeros
 * and any formatting stay exactly as set.
 */
package com.brabevia.mimi.model;

/** The account that red packet money is paid out to. */
public class CashAccountsModel {

	/**
	 * bankId and bankName are set independently; nothing here keeps them matched.
	 */
	private String bankId;
	private String bankName;
	private String cardNo;
	private String phone;

	public String getBankId() {
		return bankId;
	}

	public void setBankId(String bankId) {
		this.bankId = bankId;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
