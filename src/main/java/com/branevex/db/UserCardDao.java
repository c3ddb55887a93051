/*
 * Stores UserCard rows with their fields passed through Utils.encryptPassword on the way in and
 * Utils.decryptPassword on the way out, and opts out of sync. saveOrUpdate and getAll work as a
 * pair. Rows written with the inherited create or update methods are stored as given, and rows
 * read with the plain queryForAll come back still encrypted.
 */
package com.branevex.db;

import com.j256.ormlite.dao.Dao.CreateOrUpdateStatus;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.Utils;
import com.branevex.db.model.UserCard;
import com.branevex.utils.StringUtils;

import java.sql.SQLException;
import java.util.List;

public class UserCardDao extends BraneVexDaoImpl<UserCard, Integer> {

	public UserCardDao(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, UserCard.class);
	}

	public UserCardDao(ConnectionSource connectionSource, DatabaseTableConfig<UserCard> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}

	/**
	 * Reports that card rows do not take part in sync.
	 */
	@Override
	public boolean isSyncSupported() {
		return false;
	}

	/**
	 * Mutates the caller's object in place, so after the call it holds the encrypted values and a
	 * null cvv. The id is always encrypted, even when empty; every other field is encrypted only
	 * when it is non-empty, so empty or null values are stored unchanged.
	 */
	public CreateOrUpdateStatus saveOrUpdate(UserCard userCard) throws SQLException {
		// cvv shouldn't be saved to database
		userCard.setCvv(null);
		userCard.setId(Utils.encryptPassword(userCard.getId()));
		if (StringUtils.isNotEmpty(userCard.getOwnerName())) {
			userCard.setOwnerName(Utils.encryptPassword(userCard.getOwnerName()));
		}
		if (StringUtils.isNotEmpty(userCard.getExpiryMonth())) {
			userCard.setExpiryMonth(Utils.encryptPassword(userCard.getExpiryMonth()));
		}
		if (StringUtils.isNotEmpty(userCard.getExpiryYear())) {
			userCard.setExpiryYear(Utils.encryptPassword(userCard.getExpiryYear()));
		}
		if (StringUtils.isNotEmpty(userCard.getCardType())) {
			userCard.setCardType(Utils.encryptPassword(userCard.getCardType()));
		}
		if (StringUtils.isNotEmpty(userCard.getNickname())) {
			userCard.setNickname(Utils.encryptPassword(userCard.getNickname()));
		}
		if (StringUtils.isNotEmpty(userCard.getBankName())) {
			userCard.setBankName(Utils.encryptPassword(userCard.getBankName()));
		}
		if (StringUtils.isNotEmpty(userCard.getAccountId())) {
			userCard.setAccountId(Utils.encryptPassword(userCard.getAccountId()));
		}
		if (StringUtils.isNotEmpty(userCard.getAccountType())) {
			userCard.setAccountType(Utils.encryptPassword(userCard.getAccountType()));
		}
		return super.createOrUpdate(userCard);
	}

	/**
	 * Decrypts each row in place using the same field rules as saveOrUpdate: the id always, the
	 * other fields only when non-empty. The result matches what was saved only if decryptPassword
	 * reverses encryptPassword, and the cvv is not restored. An empty table yields an empty list.
	 */
	public List<UserCard> getAll() throws SQLException {
		List<UserCard> retVal = super.queryForAll();
		for (UserCard userCard : retVal) {
			userCard.setId(Utils.decryptPassword(userCard.getId()));
			if (StringUtils.isNotEmpty(userCard.getOwnerName())) {
				userCard.setOwnerName(Utils.decryptPassword(userCard.getOwnerName()));
			}
			if (StringUtils.isNotEmpty(userCard.getExpiryMonth())) {
				userCard.setExpiryMonth(Utils.decryptPassword(userCard.getExpiryMonth()));
			}
			if (StringUtils.isNotEmpty(userCard.getExpiryYear())) {
				userCard.setExpiryYear(Utils.decryptPassword(userCard.getExpiryYear()));
			}
			if (StringUtils.isNotEmpty(userCard.getCardType())) {
				userCard.setCardType(Utils.decryptPassword(userCard.getCardType()));
			}
			if (StringUtils.isNotEmpty(userCard.getNickname())) {
				userCard.setNickname(Utils.decryptPassword(userCard.getNickname()));
			}
			if (StringUtils.isNotEmpty(userCard.getBankName())) {
				userCard.setBankName(Utils.decryptPassword(userCard.getBankName()));
			}
			if (StringUtils.isNotEmpty(userCard.getAccountId())) {
				userCard.setAccountId(Utils.decryptPassword(userCard.getAccountId()));
			}
			if (StringUtils.isNotEmpty(userCard.getAccountType())) {
				userCard.setAccountType(Utils.decryptPassword(userCard.getAccountType()));
			}
		}
		return retVal;
	}
}
