/**
 * A user's profile as the profile screen shows it: the short profile (name, home, region, glory, scores) and the
 * contact details the owner can edit. Filled from the replies 93/2/6 and 93/2/2.
 */
public final class PlayerProfile {

    public int id;
    public int level;
    public String nickname = "";
    public String homeName = "";
    public String region = "";
    public int gloryPoints;
    public int levelStartPoints;
    public int levelEndPoints;
    public int oldScore;
    public int kindScore;
    public String motto = "";
    public String fullName = "";
    public byte gender;
    public short birthYear;
    public String phone = "";
    public String email = "";
    public String job = "";
    public String hobby = "";
    public int provinceId;
    public int avatarId = -1;
}
