/*
 * Chooses which DAO object serves each entity class of com.branevex.db.model over a given
 * ConnectionSource. The two createDao overloads key on the entity's simple class name and
 * construct a dedicated DAO subclass, falling back to a generic BraneVexDaoImpl. getPojoClass
 * turns a fully qualified model class name into its Class object, or null. Most static typed
 * getters delegate to DaoManager.createDao and downcast the result, while the three getters that
 * take isReplicationMode go through the shared instance's createDao directly. No mutable state is
 * kept between calls, so any call order works once the class has loaded.
 */
package com.j256.ormlite.dao;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.AppPropertyDao;
import com.branevex.db.BankDao;
import com.branevex.db.BankSmsTemplateDao;
import com.branevex.db.BillPaymentTransactionLogDao;
import com.branevex.db.BillerDao;
import com.branevex.db.BillerTypeDao;
import com.branevex.db.CategoryDao;
import com.branevex.db.CloudFileDao;
import com.branevex.db.ContactDao;
import com.branevex.db.ContactEmailDao;
import com.branevex.db.ContactPhoneDao;
import com.branevex.db.CouponsDao;
import com.branevex.db.EmailDao;
import com.branevex.db.MerchantCategoryDao;
import com.branevex.db.MerchantDao;
import com.branevex.db.MerchantIdentifierDao;
import com.branevex.db.MsgTemplateDao;
import com.branevex.db.PaymentTemplateDao;
import com.branevex.db.PhoneDao;
import com.branevex.db.PkgInfoDao;
import com.branevex.db.ReferralCampaignDao;
import com.branevex.db.SettlementDataDao;
import com.branevex.db.SettlementTransactionDao;
import com.branevex.db.SplitGroupDao;
import com.branevex.db.SplitGroupMemberDao;
import com.branevex.db.SplitTransactionDao;
import com.branevex.db.SplitTransactionDataDao;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserAlertDao;
import com.branevex.db.UserBillDao;
import com.branevex.db.UserBillerDao;
import com.branevex.db.UserCardDao;
import com.branevex.db.UserDao;
import com.branevex.db.UserFeedbackDao;
import com.branevex.db.UserLocationDao;
import com.branevex.db.UserNotificationDao;
import com.branevex.db.UserRecurringExpenseDao;
import com.branevex.db.UserReferrerDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.UserWalletDao;
import com.branevex.db.UserWalletTxnDao;
import com.branevex.db.WalletTypeDao;
import com.branevex.db.BraneVexDaoImpl;
import com.branevex.db.model.AppProperty;
import com.branevex.db.model.AutoLinkBank;
import com.branevex.db.model.Bank;
import com.branevex.db.model.BankSmsTemplate;
import com.branevex.db.model.BillPaymentTransactionLog;
import com.branevex.db.model.Biller;
import com.branevex.db.model.BillerType;
import com.branevex.db.model.Category;
import com.branevex.db.model.CloudFile;
import com.branevex.db.model.Contact;
import com.branevex.db.model.ContactEmail;
import com.branevex.db.model.ContactPhone;
import com.branevex.db.model.Coupons;
import com.branevex.db.model.Email;
import com.branevex.db.model.Merchant;
import com.branevex.db.model.MerchantCategory;
import com.branevex.db.model.MerchantIdentifier;
import com.branevex.db.model.MsgTemplate;
import com.branevex.db.model.PaymentTemplate;
import com.branevex.db.model.Phone;
import com.branevex.db.model.PkgInfo;
import com.branevex.db.model.ReferralCampaign;
import com.branevex.db.model.SettlementData;
import com.branevex.db.model.SettlementTransaction;
import com.branevex.db.model.SplitGroup;
import com.branevex.db.model.SplitGroupMember;
import com.branevex.db.model.SplitTransaction;
import com.branevex.db.model.SplitTransactionData;
import com.branevex.db.model.User;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserAlert;
import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserBiller;
import com.branevex.db.model.UserCard;
import com.branevex.db.model.UserFeedback;
import com.branevex.db.model.UserLocation;
import com.branevex.db.model.UserNotification;
import com.branevex.db.model.UserRecurringExpense;
import com.branevex.db.model.UserReferrer;
import com.branevex.db.model.UserTransaction;
import com.branevex.db.model.UserWallet;
import com.branevex.db.model.UserWalletTxn;
import com.branevex.db.model.WalletType;

import java.sql.SQLException;

/**
 * Maps each model class to its own DAO subclass, with BraneVexDaoImpl as the fallback for classes
 * without one. Adding an entity means extending both createDao chains and getPojoClass, plus a
 * static getter if callers want a typed DAO. Leaving it out of a chain does not fail; it falls
 * back to the generic DAO or to null.
 */
public class DaoFactory {
/**
 * Created eagerly when the class loads, before any caller can reach getInstance. The factory keeps
 * no per-call state, so this one object can serve every thread and every connection source.
 * getInstance returns whatever object this field holds at the moment of the call.
 */
static DaoFactory instance = new DaoFactory();

/**
 * Private so code outside this class cannot build a second factory; the static field above holds
 * the only instance this class creates.
 */
private DaoFactory() {}

/**
 * Returns the shared factory. The createDao methods are instance methods, so the three flag-taking
 * getters below call this to reach them.
 */
public static DaoFactory getInstance() {
 return instance;
}
/**
 * Builds a new DAO for clazz on every call, because each branch constructs with new and nothing is
 * cached here. For example, UserAccount.class with isReplicationMode true yields new
 * UserAccountDao(connectionSource, true), while a class whose simple name is Widget matches no
 * branch and yields new BraneVexDaoImpl(connectionSource, clazz). The (Dao<T, ID>) casts are
 * unchecked, so a wrong ID type argument from the caller is not caught here. A null clazz throws
 * NullPointerException at getSimpleName, and any SQLException from a DAO constructor propagates
 * uncaught.
 */
public <T, ID> Dao<T,ID> createDao(final ConnectionSource connectionSource,
    final Class<T> clazz, boolean isReplicationMode) throws SQLException {

  // Only the simple name is compared, so the package plays no part. A class named User from any
  // package is routed to UserDao and built as if it were the model User, and two entity classes
  // that shared a simple name could not be told apart.
  String className = clazz.getSimpleName();
    // The branches compare whole strings with equals, so their order decides nothing: "Merchant"
    // cannot match "MerchantCategory" or "MerchantIdentifier", and each name appears once. Only
    // UserAccount, UserBiller and UserTransaction receive isReplicationMode; every other DAO is
    // built without it, so the flag has no effect for them. A name not listed here gets a plain
    // BraneVexDaoImpl, so this method never returns null.
    return className.equals("Bank") ? (Dao<T, ID>) new BankDao(connectionSource) :
         className.equals("BankSmsTemplate") ? (Dao<T, ID>) new BankSmsTemplateDao(connectionSource) :
         className.equals("Biller") ? (Dao<T, ID>) new BillerDao(connectionSource) :
         className.equals("BillerType") ? (Dao<T, ID>) new BillerTypeDao(connectionSource) :
         className.equals("BillPaymentTransactionLog") ? (Dao<T, ID>) new BillPaymentTransactionLogDao(connectionSource) :
         className.equals("Category") ? (Dao<T, ID>) new CategoryDao(connectionSource) :
         className.equals("CloudFile") ? (Dao<T, ID>) new CloudFileDao(connectionSource) :
         className.equals("MerchantCategory") ? (Dao<T, ID>) new MerchantCategoryDao(connectionSource) :
         className.equals("Merchant") ? (Dao<T, ID>) new MerchantDao(connectionSource) :
         className.equals("MerchantIdentifier") ? (Dao<T, ID>) new MerchantIdentifierDao(connectionSource) :
         className.equals("MsgTemplate") ? (Dao<T, ID>) new MsgTemplateDao(connectionSource) :
         className.equals("PaymentTemplate") ? (Dao<T, ID>) new PaymentTemplateDao(connectionSource) :
         className.equals("PkgInfo") ? (Dao<T, ID>) new PkgInfoDao(connectionSource) :
         className.equals("UserAccount") ? (Dao<T, ID>) new UserAccountDao(connectionSource, isReplicationMode) :
         className.equals("UserAlert") ? (Dao<T, ID>) new UserAlertDao(connectionSource) :
         className.equals("UserBill") ? (Dao<T, ID>) new UserBillDao(connectionSource) :
         className.equals("UserBiller") ? (Dao<T, ID>) new UserBillerDao(connectionSource, isReplicationMode) :
         className.equals("UserCard") ? (Dao<T, ID>) new UserCardDao(connectionSource) :
         className.equals("User") ? (Dao<T, ID>) new UserDao(connectionSource) :
         className.equals("UserFeedback") ? (Dao<T, ID>) new UserFeedbackDao(connectionSource) :
         className.equals("UserLocation") ? (Dao<T, ID>) new UserLocationDao(connectionSource) :
         className.equals("UserNotification") ? (Dao<T, ID>) new UserNotificationDao(connectionSource) :
         className.equals("UserRecurringExpense") ? (Dao<T, ID>) new UserRecurringExpenseDao(
						connectionSource) :
        className.equals("UserTransaction") ? (Dao<T, ID>) new UserTransactionDao(connectionSource, isReplicationMode) :
		    className.equals("Contact" ) ? (Dao<T, ID>) new ContactDao(connectionSource) :
         className.equals("ContactEmail" ) ? (Dao<T, ID>) new ContactEmailDao(connectionSource) :
         className.equals("ContactPhone") ? (Dao<T, ID>) new ContactPhoneDao(connectionSource) :
         className.equals("Email") ?  (Dao<T,ID>) new EmailDao(connectionSource) :
		    className.equals("Phone") ?  (Dao<T,ID>) new PhoneDao(connectionSource) :
		    className.equals("SettlementData" ) ? (Dao<T, ID>) new SettlementDataDao(connectionSource) :
         className.equals("SettlementTransaction" ) ? (Dao<T, ID>) new SettlementTransactionDao(connectionSource) :
		    className.equals("SplitGroup") ? (Dao<T, ID>) new SplitGroupDao(connectionSource) :
         className.equals("SplitGroupMember") ? (Dao<T, ID>) new SplitGroupMemberDao(connectionSource) :
	      className.equals("SplitTransaction") ? (Dao<T, ID>) new SplitTransactionDao(connectionSource) :
		    className.equals("SplitTransactionData") ? (Dao<T, ID>) new SplitTransactionDataDao(connectionSource) :
		    className.equals("WalletType") ? (Dao<T, ID>) new WalletTypeDao(connectionSource) :
		    className.equals("UserWallet") ? (Dao<T, ID>) new UserWalletDao(connectionSource) :
		    className.equals("UserWalletTxn") ? (Dao<T, ID>) new UserWalletTxnDao(connectionSource) :
         className.equals("AppProperty") ? (Dao<T, ID>) new AppPropertyDao(connectionSource) :
         className.equals("ReferralCampaign") ? (Dao<T, ID>) new ReferralCampaignDao(connectionSource) :
		    className.equals("Coupons") ? (Dao<T, ID>) new CouponsDao(connectionSource) :
		    className.equals("UserReferrer") ? (Dao<T, ID>) new UserReferrerDao(connectionSource) :
         className.equals("AutoLinkBank") ? (Dao<T, ID>) new AutoLinkBankDao(connectionSource) :
         
    new BraneVexDaoImpl<T,ID>(connectionSource, clazz);
}
/**
 * Routes the same way as the Class overload, but each DAO constructor receives the caller's
 * DatabaseTableConfig in place of a bare Class, and the generic fallback receives it too. As in
 * the other overload, every call constructs a new DAO object and nothing is cached, and any
 * SQLException thrown by a constructor reaches the caller unchanged.
 */
public <T, ID> Dao<T,ID> createDao(final ConnectionSource connectionSource,
    final DatabaseTableConfig<T> tableConfig, boolean isReplicationMode) throws SQLException {

	// The key is the simple name of the config's data class, so a config whose getDataClass
	// returns Bank.class reaches BankDao, just as createDao(connectionSource, Bank.class, flag)
	// does. A null tableConfig, or a config whose data class is null, throws NullPointerException
	// here before any DAO is built.
	String className = tableConfig.getDataClass().getSimpleName();
    // This chain lists the same names in the same order as the Class overload, and the same three
    // entities take isReplicationMode. Keep the two chains aligned: an entity added to only one
    // gets its own DAO from that path and a generic BraneVexDaoImpl from the other, with no error
    // either way. Each DatabaseTableConfig<X> cast is unchecked and relies on the simple-name
    // match to have shown that T is X.
    return className.equals("Bank") ? (Dao<T,ID>) new BankDao(connectionSource,(DatabaseTableConfig<Bank>)tableConfig) :
         className.equals("BankSmsTemplate") ? (Dao<T, ID>) new BankSmsTemplateDao(connectionSource,(DatabaseTableConfig<BankSmsTemplate>)tableConfig) :
         className.equals("Biller") ? (Dao<T, ID>) new BillerDao(connectionSource,(DatabaseTableConfig<Biller>)tableConfig) :
         className.equals("BillerType") ? (Dao<T, ID>) new BillerTypeDao(connectionSource,(DatabaseTableConfig<BillerType>)tableConfig) :
         className.equals("BillPaymentTransactionLog") ? (Dao<T, ID>) new BillPaymentTransactionLogDao(connectionSource,(DatabaseTableConfig<BillPaymentTransactionLog>)tableConfig) :
         className.equals("Category") ? (Dao<T, ID>) new CategoryDao(connectionSource,(DatabaseTableConfig<Category>)tableConfig) :
         className.equals("CloudFile") ? (Dao<T, ID>) new CloudFileDao(connectionSource,(DatabaseTableConfig<CloudFile>)tableConfig) :
         className.equals("MerchantCategory") ? (Dao<T, ID>) new MerchantCategoryDao(connectionSource,(DatabaseTableConfig<MerchantCategory>)tableConfig) :
         className.equals("Merchant") ? (Dao<T, ID>) new MerchantDao(connectionSource,(DatabaseTableConfig<Merchant>)tableConfig) :
         className.equals("MerchantIdentifier") ? (Dao<T, ID>) new MerchantIdentifierDao(connectionSource,(DatabaseTableConfig<MerchantIdentifier>)tableConfig) :
         className.equals("MsgTemplate") ? (Dao<T, ID>) new MsgTemplateDao(connectionSource,(DatabaseTableConfig<MsgTemplate>)tableConfig) :
         className.equals("PaymentTemplate") ? (Dao<T, ID>) new PaymentTemplateDao(connectionSource,(DatabaseTableConfig<PaymentTemplate>)tableConfig) :
         className.equals("PkgInfo") ? (Dao<T, ID>) new PkgInfoDao(connectionSource,(DatabaseTableConfig<PkgInfo>)tableConfig) :
         className.equals("UserAccount") ? (Dao<T, ID>) new UserAccountDao(connectionSource,(DatabaseTableConfig<UserAccount>)tableConfig, isReplicationMode) :
         className.equals("UserAlert") ? (Dao<T, ID>) new UserAlertDao(connectionSource,(DatabaseTableConfig<UserAlert>)tableConfig) :
         className.equals("UserBill") ? (Dao<T, ID>) new UserBillDao(connectionSource,(DatabaseTableConfig<UserBill>)tableConfig) :
         className.equals("UserBiller") ? (Dao<T, ID>) new UserBillerDao(connectionSource,(DatabaseTableConfig<UserBiller>)tableConfig, isReplicationMode) :
         className.equals("UserCard") ? (Dao<T, ID>) new UserCardDao(connectionSource,(DatabaseTableConfig<UserCard>)tableConfig) :
         className.equals("User") ? (Dao<T, ID>) new UserDao(connectionSource,(DatabaseTableConfig<User>)tableConfig) :
         className.equals("UserFeedback") ? (Dao<T, ID>) new UserFeedbackDao(connectionSource,(DatabaseTableConfig<UserFeedback>)tableConfig) :
         className.equals("UserLocation") ? (Dao<T, ID>) new UserLocationDao(connectionSource,(DatabaseTableConfig<UserLocation>)tableConfig) :
         className.equals("UserNotification") ? (Dao<T, ID>) new UserNotificationDao(connectionSource,(DatabaseTableConfig<UserNotification>)tableConfig) :
         className.equals("UserRecurringExpense") ? (Dao<T, ID>) new UserRecurringExpenseDao(
						connectionSource,(DatabaseTableConfig<UserRecurringExpense>)tableConfig) :
        className.equals("UserTransaction") ? (Dao<T, ID>) new UserTransactionDao(connectionSource,(DatabaseTableConfig<UserTransaction>)tableConfig, isReplicationMode) :
		    className.equals("Contact" ) ? (Dao<T, ID>) new ContactDao(connectionSource,(DatabaseTableConfig<Contact>)tableConfig) :
         className.equals("ContactEmail" ) ? (Dao<T, ID>) new ContactEmailDao(connectionSource,(DatabaseTableConfig<ContactEmail>)tableConfig) :
         className.equals("ContactPhone") ? (Dao<T, ID>) new ContactPhoneDao(connectionSource,(DatabaseTableConfig<ContactPhone>)tableConfig) :
         className.equals("Email") ?  (Dao<T,ID>) new EmailDao(connectionSource,(DatabaseTableConfig<Email>)tableConfig) :
		    className.equals("Phone") ?  (Dao<T,ID>) new PhoneDao(connectionSource,(DatabaseTableConfig<Phone>)tableConfig) :
		    className.equals("SettlementData" ) ? (Dao<T, ID>) new SettlementDataDao(connectionSource,(DatabaseTableConfig<SettlementData>)tableConfig) :
         className.equals("SettlementTransaction" ) ? (Dao<T, ID>) new SettlementTransactionDao(connectionSource,(DatabaseTableConfig<SettlementTransaction>)tableConfig) :
		    className.equals("SplitGroup") ? (Dao<T, ID>) new SplitGroupDao(connectionSource,(DatabaseTableConfig<SplitGroup>)tableConfig) :
         className.equals("SplitGroupMember") ? (Dao<T, ID>) new SplitGroupMemberDao(connectionSource,(DatabaseTableConfig<SplitGroupMember>)tableConfig) :
	      className.equals("SplitTransaction") ? (Dao<T, ID>) new SplitTransactionDao(connectionSource,(DatabaseTableConfig<SplitTransaction>)tableConfig) :
		    className.equals("SplitTransactionData") ? (Dao<T, ID>) new SplitTransactionDataDao(connectionSource,(DatabaseTableConfig<SplitTransactionData>)tableConfig) :
		    className.equals("WalletType") ? (Dao<T, ID>) new WalletTypeDao(connectionSource,(DatabaseTableConfig<WalletType>)tableConfig) :
		    className.equals("UserWallet") ? (Dao<T, ID>) new UserWalletDao(connectionSource,(DatabaseTableConfig<UserWallet>)tableConfig) :
		    className.equals("UserWalletTxn") ? (Dao<T, ID>) new UserWalletTxnDao(connectionSource,(DatabaseTableConfig<UserWalletTxn>)tableConfig) :
         className.equals("AppProperty") ? (Dao<T, ID>) new AppPropertyDao(connectionSource,(DatabaseTableConfig<AppProperty>)tableConfig) :
         className.equals("ReferralCampaign") ? (Dao<T, ID>) new ReferralCampaignDao(connectionSource,(DatabaseTableConfig<ReferralCampaign>)tableConfig) :
		    className.equals("Coupons") ? (Dao<T, ID>) new CouponsDao(connectionSource,(DatabaseTableConfig<Coupons>)tableConfig) :
		    className.equals("UserReferrer") ? (Dao<T, ID>) new UserReferrerDao(connectionSource,(DatabaseTableConfig<UserReferrer>)tableConfig) :
         className.equals("AutoLinkBank") ? (Dao<T, ID>) new AutoLinkBankDao(connectionSource,(DatabaseTableConfig<AutoLinkBank>)tableConfig) :
    		 new BraneVexDaoImpl<T,ID>(connectionSource, tableConfig);
}

/**
 * Resolves a fully qualified model class name to a compile-time Class literal without reflection,
 * returning null for any name not listed. The return type is the raw Class, so callers need an
 * unchecked cast to get a typed Class<T>. A null className throws NullPointerException at the
 * first equals call. The name list is kept separately from the createDao chains, so an entity left
 * out here yields null even when createDao has a branch for it.
 */
public static Class getPojoClass(String className) {
    // Example: "com.branevex.db.model.Bank" returns Bank.class, but "Bank" or
    // "com.branevex.db.model.bank" fails every comparison, since equals is exact and
    // case-sensitive. It then falls through to null after all 43 checks. A name is tested against
    // each entry in turn until one matches, so a later entry costs more comparisons than an
    // earlier one.
    return className.equals("com.branevex.db.model.Bank") ? Bank.class :
          className.equals("com.branevex.db.model.BankSmsTemplate") ? BankSmsTemplate.class :
          className.equals("com.branevex.db.model.Biller") ? Biller.class :
          className.equals("com.branevex.db.model.BillerType") ? BillerType.class :
          className.equals("com.branevex.db.model.BillPaymentTransactionLog") ? BillPaymentTransactionLog.class :
          className.equals("com.branevex.db.model.Category") ? Category.class :
          className.equals("com.branevex.db.model.CloudFile") ? CloudFile.class :
          className.equals("com.branevex.db.model.MerchantCategory") ? MerchantCategory.class :
          className.equals("com.branevex.db.model.Merchant") ? Merchant.class :
          className.equals("com.branevex.db.model.MerchantIdentifier") ? MerchantIdentifier.class :
          className.equals("com.branevex.db.model.MsgTemplate") ? MsgTemplate.class :
          className.equals("com.branevex.db.model.PaymentTemplate") ? PaymentTemplate.class :
          className.equals("com.branevex.db.model.PkgInfo") ? PkgInfo.class :
          className.equals("com.branevex.db.model.UserAccount") ? UserAccount.class :
          className.equals("com.branevex.db.model.UserAlert") ? UserAlert.class :
          className.equals("com.branevex.db.model.UserBill") ? UserBill.class :
          className.equals("com.branevex.db.model.UserBiller") ? UserBiller.class :
          className.equals("com.branevex.db.model.UserCard") ? UserCard.class :
          className.equals("com.branevex.db.model.User") ? User.class :
          className.equals("com.branevex.db.model.UserFeedback") ? UserFeedback.class :
          className.equals("com.branevex.db.model.UserLocation") ? UserLocation.class :
          className.equals("com.branevex.db.model.UserNotification") ? UserNotification.class :
          className.equals("com.branevex.db.model.UserRecurringExpense") ? UserRecurringExpense.class :
          className.equals("com.branevex.db.model.UserTransaction") ? UserTransaction.class :
          className.equals("com.branevex.db.model.Contact" ) ? Contact.class :
          className.equals("com.branevex.db.model.ContactEmail" ) ? ContactEmail.class :
          className.equals("com.branevex.db.model.ContactPhone") ? ContactPhone.class :
          className.equals("com.branevex.db.model.Email") ? Email.class :
          className.equals("com.branevex.db.model.Phone") ? Phone.class :
          className.equals("com.branevex.db.model.SettlementData" ) ? SettlementData.class :
          className.equals("com.branevex.db.model.SettlementTransaction" ) ? SettlementTransaction.class :
          className.equals("com.branevex.db.model.SplitGroup") ? SplitGroup.class :
          className.equals("com.branevex.db.model.SplitGroupMember") ? SplitGroupMember.class :
          className.equals("com.branevex.db.model.SplitTransaction") ? SplitTransaction.class :
          className.equals("com.branevex.db.model.SplitTransactionData") ? SplitTransactionData.class :
  		    className.equals("com.branevex.db.model.WalletType") ? WalletType.class :
  		    className.equals("com.branevex.db.model.UserWallet") ? UserWallet.class :
  		    className.equals("com.branevex.db.model.UserWalletTxn") ? UserWalletTxn.class :
          className.equals("com.branevex.db.model.AppProperty") ? AppProperty.class :
          className.equals("com.branevex.db.model.ReferralCampaign") ? ReferralCampaign.class :
  		    className.equals("com.branevex.db.model.Coupons") ? Coupons.class :
  		    className.equals("com.branevex.db.model.UserReferrer") ? UserReferrer.class :
          className.equals("com.branevex.db.model.AutoLinkBank") ? AutoLinkBank.class : null;
}

/**
 * Typed getters like this one pass the entity class to DaoManager.createDao and downcast the
 * returned Dao to the specific subclass. The cast succeeds only if DaoManager produces a BankDao
 * for Bank.class. If it produces any other Dao implementation, the cast throws ClassCastException
 * on this line rather than failing later at a method call.
 */
public static BankDao getBankDao (final ConnectionSource connectionSource) throws SQLException {
 return (BankDao) DaoManager.createDao(connectionSource, Bank.class);
}
	/**
	 * BankSmsTemplate is a separate entity from Bank. This getter must pass BankSmsTemplate.class
	 * to match its BankSmsTemplateDao cast, or the downcast fails at runtime.
	 */
	public static BankSmsTemplateDao getBankSmsTemplateDao (final ConnectionSource connectionSource) throws SQLException {
 return (BankSmsTemplateDao) DaoManager.createDao(connectionSource, BankSmsTemplate.class);
}
	/**
	 * Biller and BillerType are separate entities. Each getter passes its own class literal, and
	 * passing the other one would request the other entity's DAO and fail the cast.
	 */
	public static BillerDao getBillerDao (final ConnectionSource connectionSource) throws SQLException {
 return (BillerDao) DaoManager.createDao(connectionSource, Biller.class);
}
	public static BillerTypeDao getBillerTypeDao (final ConnectionSource connectionSource) throws SQLException {
 return (BillerTypeDao) DaoManager.createDao(connectionSource, BillerType.class);
}
	/**
	 * The long class name is spelled identically in the literal, the cast and the return type. The
	 * compiler checks the cast type and the literal only separately, so a mismatch between them
	 * would still compile.
	 */
	public static BillPaymentTransactionLogDao getBillPaymentTransactionLogDao (final ConnectionSource connectionSource) throws SQLException {
 return (BillPaymentTransactionLogDao) DaoManager.createDao(connectionSource, BillPaymentTransactionLog.class);
}
	/**
	 * Same delegation pattern as getBankDao. Nothing here checks the connection source, so a null
	 * or closed source surfaces only through whatever DaoManager.createDao does with it.
	 */
	public static CategoryDao getCategoryDao (final ConnectionSource connectionSource) throws SQLException {
 return (CategoryDao) DaoManager.createDao(connectionSource, Category.class);
}
	/**
	 * The getter adds no state or caching of its own. Any sharing of DAO objects between calls
	 * comes from DaoManager.createDao, not from this class.
	 */
	public static CloudFileDao getCloudFileDao (final ConnectionSource connectionSource) throws SQLException {
 return (CloudFileDao) DaoManager.createDao(connectionSource, CloudFile.class);
}
	/**
	 * Passes MerchantCategory.class, not Merchant.class. In createDao the exact simple-name match
	 * keeps the two apart, and here the class literal alone decides which DAO is requested.
	 */
	public static MerchantCategoryDao getMerchantCategoryDao (final ConnectionSource connectionSource) throws SQLException {
 return (MerchantCategoryDao) DaoManager.createDao(connectionSource, MerchantCategory.class);
}
	/**
	 * Merchant and MerchantIdentifier also have getters of their own. Each pairs its class literal
	 * with the cast of the same name, and that pairing is the only thing that keeps them from
	 * being mixed up.
	 */
	public static MerchantDao getMerchantDao (final ConnectionSource connectionSource) throws SQLException {
 return (MerchantDao) DaoManager.createDao(connectionSource, Merchant.class);
}
	public static MerchantIdentifierDao getMerchantIdentifierDao (final ConnectionSource connectionSource) throws SQLException {
 return (MerchantIdentifierDao) DaoManager.createDao(connectionSource, MerchantIdentifier.class);
}
	public static MsgTemplateDao getMsgTemplateDao (final ConnectionSource connectionSource) throws SQLException {
 return (MsgTemplateDao) DaoManager.createDao(connectionSource, MsgTemplate.class);
}
	/**
	 * Pairs PaymentTemplate.class with PaymentTemplateDao. MsgTemplate, just above, is a different
	 * entity with its own DAO type.
	 */
	public static PaymentTemplateDao getPaymentTemplateDao (final ConnectionSource connectionSource) throws SQLException {
 return (PaymentTemplateDao) DaoManager.createDao(connectionSource, PaymentTemplate.class);
}
	public static PkgInfoDao getPkgInfoDao (final ConnectionSource connectionSource) throws SQLException {
 return (PkgInfoDao) DaoManager.createDao(connectionSource, PkgInfo.class);
}
	/**
	 * Wherever User.class is routed by simple name, as in createDao, the exact match on "User"
	 * keeps it apart from UserAccount, UserBill and the other entities whose names start with
	 * User.
	 */
	public static UserDao getUserDao (final ConnectionSource connectionSource) throws SQLException {
 return (UserDao) DaoManager.createDao(connectionSource, User.class);
}
	/**
	 * This one-argument form goes through DaoManager and carries no replication flag at all; the
	 * two-argument overload further down builds through the factory instead. The two routes can
	 * return different DAO objects for the same connection source, so code that needs
	 * isReplicationMode honoured must call the overload that takes it.
	 */
	public static UserAccountDao getUserAccountDao (final ConnectionSource connectionSource) throws SQLException {
 return (UserAccountDao) DaoManager.createDao(connectionSource, UserAccount.class);
}
	public static UserAlertDao getUserAlertDao (final ConnectionSource connectionSource) throws SQLException {
 return (UserAlertDao) DaoManager.createDao(connectionSource, UserAlert.class);
}
	/**
	 * Pairs UserBill.class with UserBillDao. UserBiller, just below, is a separate entity despite
	 * the shared prefix, and it also has a flag-taking overload.
	 */
	public static UserBillDao getUserBillDao (final ConnectionSource connectionSource) throws SQLException {
 return (UserBillDao) DaoManager.createDao(connectionSource, UserBill.class);
}
	/**
	 * One-argument form with no isReplicationMode parameter; the overload below forwards the flag
	 * to the UserBillerDao constructor through createDao.
	 */
	public static UserBillerDao getUserBillerDao (final ConnectionSource connectionSource) throws SQLException {
 return (UserBillerDao) DaoManager.createDao(connectionSource, UserBiller.class);
}
	public static UserCardDao getUserCardDao (final ConnectionSource connectionSource) throws SQLException {
 return (UserCardDao) DaoManager.createDao(connectionSource, UserCard.class);
}
	public static UserFeedbackDao getUserFeedbackDao (final ConnectionSource connectionSource) throws SQLException {
 return (UserFeedbackDao) DaoManager.createDao(connectionSource, UserFeedback.class);
}
	public static UserLocationDao getUserLocationDao (final ConnectionSource connectionSource) throws SQLException {
 return (UserLocationDao) DaoManager.createDao(connectionSource, UserLocation.class);
}
	public static UserNotificationDao getUserNotificationDao (final ConnectionSource connectionSource) throws SQLException {
 return (UserNotificationDao) DaoManager.createDao(connectionSource, UserNotification.class);
}
	public static UserRecurringExpenseDao getUserRecurringExpenseDao (final ConnectionSource connectionSource) throws SQLException {
 return (UserRecurringExpenseDao) DaoManager.createDao(connectionSource, UserRecurringExpense.class);
}
	/**
	 * One-argument form routed through DaoManager. The flag-taking overload below instead reaches
	 * the UserTransactionDao constructor that accepts isReplicationMode.
	 */
	public static UserTransactionDao getUserTransactionDao (final ConnectionSource connectionSource) throws SQLException {
 return (UserTransactionDao) DaoManager.createDao(connectionSource, UserTransaction.class);
}
	/**
	 * Bypasses DaoManager and calls the shared factory's Class overload directly, so
	 * isReplicationMode reaches the UserAccountDao constructor. The explicit type arguments fix ID
	 * as String for UserAccount. They are unchecked and only shape the static type. The outer
	 * downcast succeeds because the "UserAccount" branch always constructs a UserAccountDao. Each
	 * call returns a newly built DAO.
	 */
	public static UserAccountDao getUserAccountDao (final ConnectionSource connectionSource, boolean isReplicationMode) throws SQLException {
 return (UserAccountDao) getInstance().<UserAccount, String>createDao(connectionSource, UserAccount.class, isReplicationMode);
}
	/**
	 * Same route as the UserAccount variant, with ID fixed as Integer. For example,
	 * getUserBillerDao(cs, true) reaches new UserBillerDao(cs, true) through the "UserBiller"
	 * branch, which the exact match keeps separate from "UserBill".
	 */
	public static UserBillerDao getUserBillerDao (final ConnectionSource connectionSource, boolean isReplicationMode) throws SQLException {
 return (UserBillerDao) getInstance().<UserBiller, Integer>createDao(connectionSource, UserBiller.class, isReplicationMode);
}
	/**
	 * Last of the flag-taking getters. Only UserAccount, UserBiller and UserTransaction have
	 * createDao branches that forward isReplicationMode, so only they have an overload like this
	 * one, and any other entity would need both a new branch argument and a new getter here.
	 */
	public static UserTransactionDao getUserTransactionDao (final ConnectionSource connectionSource, boolean isReplicationMode) throws SQLException {
 return (UserTransactionDao) getInstance().<UserTransaction, Integer>createDao(connectionSource, UserTransaction.class, isReplicationMode);
}
	/**
	 * Contact, ContactEmail and ContactPhone are distinct entities with distinct DAO types. The
	 * createDao chains match each name exactly, so "Contact" does not capture the other two.
	 */
	public static ContactDao getContactDao (final ConnectionSource connectionSource) throws SQLException {
 return (ContactDao) DaoManager.createDao(connectionSource, Contact.class);
}
	public static ContactEmailDao getContactEmailDao (final ConnectionSource connectionSource) throws SQLException {
 return (ContactEmailDao) DaoManager.createDao(connectionSource, ContactEmail.class);
}
	public static ContactPhoneDao getContactPhoneDao (final ConnectionSource connectionSource) throws SQLException {
 return (ContactPhoneDao) DaoManager.createDao(connectionSource, ContactPhone.class);
}
	/**
	 * Email and Phone are separate entities from ContactEmail and ContactPhone. Each getter's
	 * class literal decides which entity's DAO is requested.
	 */
	public static EmailDao getEmailDao (final ConnectionSource connectionSource) throws SQLException {
 return (EmailDao) DaoManager.createDao(connectionSource, Email.class);
}
	public static PhoneDao getPhoneDao (final ConnectionSource connectionSource) throws SQLException {
 return (PhoneDao) DaoManager.createDao(connectionSource, Phone.class);
}
	/**
	 * SettlementData and SettlementTransaction each get their own getter. Pairing one literal with
	 * the other's cast would compile but throw ClassCastException at runtime.
	 */
	public static SettlementDataDao getSettlementDataDao (final ConnectionSource connectionSource) throws SQLException {
 return (SettlementDataDao) DaoManager.createDao(connectionSource, SettlementData.class);
}
	public static SettlementTransactionDao getSettlementTransactionDao (final ConnectionSource connectionSource) throws SQLException {
 return (SettlementTransactionDao) DaoManager.createDao(connectionSource, SettlementTransaction.class);
}
	/**
	 * The four Split getters differ only in class literal and cast type. Each must keep its pair
	 * aligned, for example SplitTransactionData.class with SplitTransactionDataDao.
	 */
	public static SplitGroupDao getSplitGroupDao (final ConnectionSource connectionSource) throws SQLException {
 return (SplitGroupDao) DaoManager.createDao(connectionSource, SplitGroup.class);
}
	public static SplitGroupMemberDao getSplitGroupMemberDao (final ConnectionSource connectionSource) throws SQLException {
 return (SplitGroupMemberDao) DaoManager.createDao(connectionSource, SplitGroupMember.class);
}
	public static SplitTransactionDao getSplitTransactionDao (final ConnectionSource connectionSource) throws SQLException {
 return (SplitTransactionDao) DaoManager.createDao(connectionSource, SplitTransaction.class);
}
	public static SplitTransactionDataDao getSplitTransactionDataDao (final ConnectionSource connectionSource) throws SQLException {
 return (SplitTransactionDataDao) DaoManager.createDao(connectionSource, SplitTransactionData.class);
}
	/**
	 * WalletType, UserWallet and UserWalletTxn follow the same DaoManager delegation. None of them
	 * takes a replication flag, in line with their createDao branches.
	 */
	public static WalletTypeDao getWalletTypeDao (final ConnectionSource connectionSource) throws SQLException {
 return (WalletTypeDao) DaoManager.createDao(connectionSource, WalletType.class);
}
	public static UserWalletDao getUserWalletDao (final ConnectionSource connectionSource) throws SQLException {
 return (UserWalletDao) DaoManager.createDao(connectionSource, UserWallet.class);
}
	public static UserWalletTxnDao getUserWalletTxnDao (final ConnectionSource connectionSource) throws SQLException {
 return (UserWalletTxnDao) DaoManager.createDao(connectionSource, UserWalletTxn.class);
}
	/**
	 * Pairs AppProperty.class with AppPropertyDao. Like the other single-argument getters, it
	 * passes no table config, so DaoManager works from the class alone.
	 */
	public static AppPropertyDao getAppPropertyDao (final ConnectionSource connectionSource) throws SQLException {
 return (AppPropertyDao) DaoManager.createDao(connectionSource, AppProperty.class);
}
	public static ReferralCampaignDao getReferralCampaignDao (final ConnectionSource connectionSource) throws SQLException {
 return (ReferralCampaignDao) DaoManager.createDao(connectionSource, ReferralCampaign.class);
}
	/**
	 * Coupons is the entity's simple name exactly as it appears in every mapping in this class, so
	 * a lookup by the singular form would match nothing.
	 */
	public static CouponsDao getCouponsDao (final ConnectionSource connectionSource) throws SQLException {
 return (CouponsDao) DaoManager.createDao(connectionSource, Coupons.class);
}
	/**
	 * Pairs UserReferrer.class with UserReferrerDao. The createDao chains and getPojoClass list
	 * this name too, so all three lookups in this class cover the entity.
	 */
	public static UserReferrerDao getUserReferrerDao (final ConnectionSource connectionSource) throws SQLException {
 return (UserReferrerDao) DaoManager.createDao(connectionSource, UserReferrer.class);
}
	/**
	 * AutoLinkBankDao has no import, so the name resolves in this package, com.j256.ormlite.dao,
	 * while every other DAO class here comes from com.branevex.db. Moving either class to another
	 * package breaks this reference.
	 */
	public static AutoLinkBankDao getAutoLinkBankDao (final ConnectionSource connectionSource) throws SQLException {
 // AutoLinkBank also appears in both createDao chains and in getPojoClass, so every route in this
 // class names the same DAO class. The downcast still depends on DaoManager.createDao returning an
 // AutoLinkBankDao for AutoLinkBank.class.
 return (AutoLinkBankDao) DaoManager.createDao(connectionSource, AutoLinkBank.class);
}

}
