package com.branevex.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Payment card the user saved for bill payments. UserCardDao encrypts the values before they
 * are stored and never stores the cvv. Card mode 0 is a credit card, 1 a debit card.
 */
@DatabaseTable(tableName = "user_card")
public class UserCard extends BaseObject implements Serializable {

    @DatabaseField(id = true)
    private String id;

    @DatabaseField(columnName = "user_id")
    private String userId;

    @DatabaseField(columnName = "owner_name")
    private String ownerName;

    @DatabaseField(columnName = "expiry_month")
    private String expiryMonth;

    @DatabaseField(columnName = "expiry_year")
    private String expiryYear;

    @DatabaseField(columnName = "card_type")
    private String cardType;

    @DatabaseField
    private String nickname;

    @DatabaseField(columnName = "bank_name")
    private String bankName;

    @DatabaseField(columnName = "account_id")
    private String accountId;

    @DatabaseField(columnName = "account_type")
    private String accountType;

    @DatabaseField
    private String cvv;

    @DatabaseField(columnName = "card_mode", columnDefinition = "int not null default 0")
    private int cardMode;

    public UserCard() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getExpiryMonth() {
        return expiryMonth;
    }

    public void setExpiryMonth(String expiryMonth) {
        this.expiryMonth = expiryMonth;
    }

    public String getExpiryYear() {
        return expiryYear;
    }

    public void setExpiryYear(String expiryYear) {
        this.expiryYear = expiryYear;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getCvv() {
        return cvv;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public int getCardMode() {
        return cardMode;
    }

    public void setCardMode(int cardMode) {
        this.cardMode = cardMode;
    }

    /**
     * Card network from the leading digits: VISA (4), MASTERCARD (51-55, 2221-2720) or AMEX (34,
     * 37). Anything else, or a number too short to tell, gives null.
     */
    public static String getCardType(String cardNumber) {
        String digits = digitsOf(cardNumber);
        if (digits.length() < 4) {
            return null;
        }
        int two = Integer.parseInt(digits.substring(0, 2));
        int four = Integer.parseInt(digits.substring(0, 4));
        if (digits.charAt(0) == '4') {
            return "VISA";
        } else if ((two >= 51 && two <= 55) || (four >= 2221 && four <= 2720)) {
            return "MASTERCARD";
        } else if (two == 34 || two == 37) {
            return "AMEX";
        }
        return null;
    }

    /**
     * True once the number has all its digits: 15 for AMEX, 16 for the others.
     */
    public static boolean isCardNumberComplete(String cardNumber) {
        String digits = digitsOf(cardNumber);
        return digits.length() >= ("AMEX".equals(getCardType(digits)) ? 15 : 16);
    }

    /**
     * The number must have the length of its card type and pass the Luhn check.
     */
    public static boolean isValidCardNumber(String cardNumber, String cardType) {
        String digits = digitsOf(cardNumber);
        int length = digits.length();
        if ("AMEX".equalsIgnoreCase(cardType)) {
            if (length != 15) {
                return false;
            }
        } else if ("VISA".equalsIgnoreCase(cardType)) {
            if (length != 13 && length != 16 && length != 19) {
                return false;
            }
        } else if (length != 16) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < length; i++) {
            int d = digits.charAt(length - 1 - i) - '0';
            if (i % 2 == 1) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
        }
        return sum % 10 == 0;
    }

    private static String digitsOf(String cardNumber) {
        return cardNumber == null ? "" : cardNumber.replaceAll("[^0-9]", "");
    }
}
