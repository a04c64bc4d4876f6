/**
 * Looks up the farm screens' localized labels once, when the class is first initialized, and keeps
 * some of them in constants. Because the fields are static final, they keep the text current at
 * initialization even if TextResources changes later.
 */
public final class UiStrings {
	public static final String harvestLabel;
	public static final String outputLabel;
	public static final String exitLabel;
	public static final String shopLabel;
	public static final String storeLabel;
	public static final String friendLabel;
	public static final String buyLabel;
	public static final String ifarmFriendLabel;
	public static final String topPlayerLabel;
	public static final String cancelLabel;
	public static final String transactionFailedLabel;
	public static final String levelLabel;
	public static final String return2MyFarmLabel;
	public static final String loadLabel;
	public static final String sendGiftLabel;

	static {
		TextResources.lookup("price");
		TextResources.lookup("type");
		TextResources.lookup("time");
		harvestLabel = TextResources.lookup("harvest");
		outputLabel = TextResources.lookup("output");
		TextResources.lookup("growntime");
		TextResources.lookup("reGrownTime");
		TextResources.lookup("pricePerUnit");
		TextResources.lookup("totalEstimate");
		TextResources.lookup("quantity");
		TextResources.lookup("select");
		TextResources.lookup("close");
		exitLabel = TextResources.lookup("exit");
		shopLabel = TextResources.lookup("shop");
		storeLabel = TextResources.lookup("store");
		friendLabel = TextResources.lookup("friend");
		TextResources.lookup("view");
		buyLabel = TextResources.lookup("buy");
		TextResources.lookup("totalValue");
		TextResources.lookup("sell");
		TextResources.lookup("sellAll");
		TextResources.lookup("quantity");
		TextResources.lookup("sellQuantity");
		TextResources.lookup("menu");
		ifarmFriendLabel = TextResources.lookup("ifarmFriend");
		topPlayerLabel = TextResources.lookup("topPlayer");
		cancelLabel = TextResources.lookup("cancel");
		TextResources.lookup("pleaseWait");
		transactionFailedLabel = TextResources.lookup("transactionFailed");
		TextResources.lookup("nothingInInventory");
		TextResources.lookup("gotoFarm");
		levelLabel = TextResources.lookup("level");
		return2MyFarmLabel = TextResources.lookup("return2MyFarm");
		loadLabel = TextResources.lookup("load");
		sendGiftLabel = TextResources.lookup("sendGift");
		TextResources.lookup("suggestFriend");
		TextResources.lookup("search");
		TextResources.lookup("profile");
	}
}
