/*
 * Part of the mGO stand-in server (see GameServer.java): friends, profiles, diaries and game records, kept per
 * account in memory. It answers:
 *   121/1 friends of a user (a page of 10)   121/2 sent requests   121/3 requests waiting for an answer
 *   121/5 delete a friend   121/6 (by name), 121/9 (by id) ask to be friends: the other gets an inbox entry (20)
 *   of type 1   121/7 accept   121/8 deny   121/14 players of a name, or without one players one may know
 *   93/2/6 short profile   93/2/2 contact details   93/2/4 save them   93/2/3 change the password   93/4 provinces
 *   93/3/1 a page of a diary   93/3/3 who likes a post   93/3/4 a page of a post's comments   93/3/5 like
 *   93/3/6 unlike   93/3/7 delete a post   93/3/8 delete a comment   93/3/9 post   93/3/10 comment
 *   40/40 (49/40 in the chat rooms) a player's record in a game: won, lost, drawn, given up
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class Social {

    static final int FRIEND_PAGE = 10, DIARY_PAGE = 10, COMMENT_PAGE = 3;
    // the provinces of the profile (93/4), by id; the client asks again while it has fewer than 64
    static final String[] PROVINCES = {"Chưa chọn", "An Giang", "Bà Rịa - Vũng Tàu", "Bắc Giang", "Bắc Kạn",
        "Bạc Liêu", "Bắc Ninh", "Bến Tre", "Bình Định", "Bình Dương", "Bình Phước", "Bình Thuận", "Cà Mau",
        "Cần Thơ", "Cao Bằng", "Đà Nẵng", "Đắk Lắk", "Đắk Nông", "Điện Biên", "Đồng Nai", "Đồng Tháp", "Gia Lai",
        "Hà Giang", "Hà Nam", "Hà Nội", "Hà Tĩnh", "Hải Dương", "Hải Phòng", "Hậu Giang", "Hòa Bình", "Hưng Yên",
        "Khánh Hòa", "Kiên Giang", "Kon Tum", "Lai Châu", "Lâm Đồng", "Lạng Sơn", "Lào Cai", "Long An", "Nam Định",
        "Nghệ An", "Ninh Bình", "Ninh Thuận", "Phú Thọ", "Phú Yên", "Quảng Bình", "Quảng Nam", "Quảng Ngãi",
        "Quảng Ninh", "Quảng Trị", "Sóc Trăng", "Sơn La", "Tây Ninh", "Thái Bình", "Thái Nguyên", "Thanh Hóa",
        "Thừa Thiên Huế", "Tiền Giang", "TP Hồ Chí Minh", "Trà Vinh", "Tuyên Quang", "Vĩnh Long", "Vĩnh Phúc",
        "Yên Bái"};
    static int nextPostId = 1;

    /** What an account keeps for these requests. */
    static class Profile {
        final long created = System.currentTimeMillis();
        String fullName = "", phone = "", email = "";
        int gender = -1;   // 1 male, 2 female, 0 not told; -1 until saved: the character's
        short year;
        int province;
        final Set<GameServer.Account> friends = new LinkedHashSet<>();
        final Set<GameServer.Account> waiting = new LinkedHashSet<>(); // asked this account, not answered
        final Set<GameServer.Account> sent = new LinkedHashSet<>();
        final List<Post> diary = new ArrayList<>(); // newest first
        int diaryOwner, diaryPage;                   // the diary page last asked, sent again after a change
    }

    static class Post {
        int id;
        GameServer.Account author;
        String text;
        final Set<GameServer.Account> likes = new LinkedHashSet<>();
        final List<Post> comments = new ArrayList<>(); // newest first
    }

    static void handle(GameServer.Client c, int id, DataInputStream in) throws IOException {
        GameServer.Account me = c.account;
        if (me == null || me.name == null) return;
        byte sub = in.readByte();
        if (id == 121) {
            friends(c, me, sub, in);
        } else if (id == 93 && sub == 4) {
            GameServer.Packet p = reply(93, 4, 0);
            p.out.writeByte(1);
            for (int i = 0; i < PROVINCES.length; i++) {
                p.out.writeInt(i);
                p.out.writeUTF(PROVINCES[i]);
            }
            c.send(p);
        } else if (id == 93 && sub == 2) {
            profile(c, me, in.readByte(), in);
        } else if (id == 93 && sub == 3) {
            diary(c, me, in.readByte(), in);
        }
    }

    /** 40/40 or 49/40 {i player, i game}: the player's record in the game, as the same packet. */
    static void record(GameServer.Client c, int id, DataInputStream in) throws IOException {
        GameServer.Account a = GameServer.findId(in.readInt());
        int game = in.readInt();
        if (a == null || game < 0 || game >= a.records.length) return;
        GameServer.Packet p = reply(id, 40);
        for (int n : a.records[game]) p.out.writeInt(n);
        c.send(p);
    }

    static GameServer.Packet reply(int id, int... subs) throws IOException {
        GameServer.Packet p = new GameServer.Packet(id);
        for (int s : subs) p.out.writeByte(s);
        return p;
    }

    static GameServer.Account named(String name) {
        for (GameServer.Account a : GameServer.accounts) {
            if (a.name != null && a.name.equalsIgnoreCase(name.trim())) return a;
        }
        return null;
    }

    // ---- friends (121) ------------------------------------------------------------------------

    static void friends(GameServer.Client c, GameServer.Account me, byte sub, DataInputStream in) throws IOException {
        Profile mine = me.social;
        switch (sub) {
            case 1: {
                GameServer.Account owner = GameServer.findId(in.readInt());
                int offset = Math.max(0, in.readInt());
                GameServer.Packet p = reply(121, 1);
                if (owner == null || owner.name == null) {
                    p.out.writeBoolean(false);
                    p.out.writeUTF("Không tìm thấy người chơi");
                } else {
                    p.out.writeBoolean(true);
                    p.out.writeInt(owner.id);
                    p.out.writeInt(owner.social.friends.size());
                    List<GameServer.Account> list = new ArrayList<>(owner.social.friends);
                    for (GameServer.Account f : list.subList(Math.min(offset, list.size()), Math.min(offset + FRIEND_PAGE, list.size()))) {
                        writeUser(p, f);
                        p.out.writeUTF(f.online != null ? "Đang chơi" : "Vắng mặt");
                        p.out.writeBoolean(f.online != null);
                    }
                }
                c.send(p);
                break;
            }
            case 2:
            case 3: {
                List<GameServer.Account> list = new ArrayList<>(sub == 2 ? mine.sent : mine.waiting);
                int offset = Math.max(0, in.readInt());
                GameServer.Packet p = reply(121, sub);
                p.out.writeBoolean(true);
                for (GameServer.Account a : list.subList(Math.min(offset, list.size()), Math.min(offset + FRIEND_PAGE, list.size()))) {
                    writeUser(p, a);
                }
                c.send(p);
                break;
            }
            case 5: {
                GameServer.Account a = GameServer.findId(in.readInt());
                boolean ok = a != null && mine.friends.remove(a);
                if (ok) a.social.friends.remove(me);
                answer(c, 5, ok, ok ? "Đã xóa " + a.name + " khỏi danh sách bạn bè" : "Người này không có trong danh sách bạn bè");
                break;
            }
            case 6:
            case 9: {
                GameServer.Account a = sub == 6 ? named(in.readUTF()) : GameServer.findId(in.readInt());
                String text = in.readUTF().trim();
                String error = a == null || a.name == null ? "Không tìm thấy người chơi"
                        : a == me ? "Không thể kết bạn với chính mình"
                        : mine.friends.contains(a) ? a.name + " đã là bạn của bạn"
                        : mine.sent.contains(a) ? "Bạn đã gửi lời mời tới " + a.name
                        : mine.waiting.contains(a) ? a.name + " đã mời bạn kết bạn: hãy đồng ý lời mời" : null;
                if (error == null) {
                    mine.sent.add(a);
                    a.social.waiting.add(me);
                    GameServer.deliver(a, me.id, me.name, me.name + " muốn kết bạn với bạn" + (text.isEmpty() ? "" : ": " + text), 1);
                }
                answer(c, sub, error == null, error == null ? "Đã gửi lời mời kết bạn tới " + a.name : error);
                break;
            }
            case 7:
            case 8: {
                GameServer.Account a = GameServer.findId(in.readInt());
                boolean ok = a != null && mine.waiting.remove(a);
                if (ok) {
                    a.social.sent.remove(me);
                    if (sub == 7) {
                        mine.friends.add(a);
                        a.social.friends.add(me);
                    }
                }
                answer(c, sub, ok, !ok ? "Không có lời mời này" : sub == 7 ? "Bạn và " + a.name + " đã là bạn bè" : "Đã từ chối lời mời của " + a.name);
                break;
            }
            case 14: {
                // with a name: the players whose name holds it; without: players one is not linked with yet,
                // those playing first
                String name = in.available() > 0 ? in.readUTF().trim().toLowerCase() : null;
                GameServer.Packet p = reply(121, 14);
                List<GameServer.Account> found = new ArrayList<>();
                for (int pass = 0; pass < 2; pass++) {
                    for (GameServer.Account a : GameServer.accounts) {
                        if (a == me || a.name == null || found.size() == FRIEND_PAGE || (a.online != null) != (pass == 0)) continue;
                        if (name != null ? a.name.toLowerCase().contains(name)
                                : !mine.friends.contains(a) && !mine.sent.contains(a) && !mine.waiting.contains(a)) {
                            found.add(a);
                        }
                    }
                }
                p.out.writeBoolean(!found.isEmpty());
                for (GameServer.Account a : found) {
                    writeUser(p, a);
                    p.out.writeInt(0);
                    p.out.writeInt(0);
                }
                c.send(p);
                break;
            }
            default:
                break;
        }
    }

    // a user row of 121: i id, u name, u (unused), i level
    static void writeUser(GameServer.Packet p, GameServer.Account a) throws IOException {
        p.out.writeInt(a.id);
        p.out.writeUTF(a.name);
        p.out.writeUTF("");
        p.out.writeInt(a.power);
    }

    static void answer(GameServer.Client c, int sub, boolean ok, String text) throws IOException {
        GameServer.Packet p = reply(121, sub);
        p.out.writeBoolean(ok);
        p.out.writeUTF(text);
        c.send(p);
    }

    // ---- profile (93/2) ----------------------------------------------------------------------

    static void profile(GameServer.Client c, GameServer.Account me, byte msg, DataInputStream in) throws IOException {
        Profile mine = me.social;
        switch (msg) {
            case 6: {
                GameServer.Account a = GameServer.findId(in.readInt());
                GameServer.Packet p = reply(93, 2, 6);
                if (a == null || a.name == null) {
                    p.out.writeByte(0);
                    p.out.writeUTF("Không tìm thấy người chơi");
                } else {
                    p.out.writeByte(1);
                    p.out.writeInt(a.id);
                    p.out.writeInt(a.power);
                    p.out.writeUTF(a.name);
                    p.out.writeUTF(a.tier > 0 ? a.homeLabel() : "");
                    p.out.writeUTF("" + a.region);
                    p.out.writeInt(0);   // glory points, from the level's start (0) to its end (100): the
                    p.out.writeInt(0);   // stand-in has no progression
                    p.out.writeInt(100);
                    p.out.writeInt((int) ((System.currentTimeMillis() - a.social.created) / 86400000L)); // days in mGO
                    p.out.writeInt(a.social.friends.size());
                    p.out.writeUTF("");
                }
                c.send(p);
                break;
            }
            case 2: {
                GameServer.Account a = named(in.readUTF());
                if (a == null) return;
                Profile his = a.social;
                GameServer.Packet p = reply(93, 2, 2);
                p.out.writeByte(1);
                p.out.writeInt(a.id);
                p.out.writeInt(a.power);
                p.out.writeUTF("");
                p.out.writeUTF(a.name);
                p.out.writeUTF(his.fullName);
                p.out.writeByte(his.gender >= 0 ? his.gender : a.gender + 1);
                p.out.writeShort(his.year);
                p.out.writeUTF(his.phone);
                p.out.writeUTF(his.email);
                p.out.writeUTF("");  // job
                p.out.writeUTF("");  // hobby
                p.out.writeInt(his.province);
                p.out.writeUTF(PROVINCES[his.province]);
                c.send(p);
                break;
            }
            case 3: {
                String old = in.readUTF();
                String now = in.readUTF();
                boolean ok = old.equals(me.password) && !now.isEmpty();
                if (ok) me.password = now;
                GameServer.Packet p = reply(93, 2, 3);
                p.out.writeByte(ok ? 1 : 0);
                p.out.writeUTF(ok ? "Đổi mật khẩu thành công" : now.isEmpty() ? "Mật khẩu mới không được để trống" : "Mật khẩu cũ không đúng");
                c.send(p);
                break;
            }
            case 4: {
                mine.fullName = in.readUTF().trim();
                mine.gender = in.readByte();
                mine.year = in.readShort();
                mine.phone = in.readUTF().trim();
                mine.email = in.readUTF().trim();
                int province = in.readInt();
                if (province >= 0 && province < PROVINCES.length) mine.province = province;
                break;
            }
            default:
                break;
        }
    }

    // ---- diary (93/3) --------------------------------------------------------------------------

    static void diary(GameServer.Client c, GameServer.Account me, byte msg, DataInputStream in) throws IOException {
        Profile mine = me.social;
        switch (msg) {
            case 1: {
                GameServer.Account owner = GameServer.findId(in.readInt());
                if (owner == null || owner.name == null) return;
                mine.diaryOwner = owner.id;
                mine.diaryPage = Math.max(0, in.readInt());
                sendDiary(c, me);
                break;
            }
            case 3: {
                Post post = post(in.readInt());
                GameServer.Packet p = reply(93, 3, 3);
                if (post == null) {
                    p.out.writeByte(-1);
                    p.out.writeUTF("Bài viết không còn");
                } else {
                    p.out.writeByte(1);
                    p.out.writeInt(post.id);
                    for (GameServer.Account a : post.likes) {
                        p.out.writeInt(a.id);
                        p.out.writeInt(a.id);
                        p.out.writeUTF(a.name);
                        p.out.writeInt(a.power);
                        p.out.writeUTF("");
                        p.out.writeBoolean(mine.friends.contains(a));
                    }
                }
                c.send(p);
                break;
            }
            case 4: {
                int postId = in.readInt();
                sendComments(c, me, post(postId), in.readInt());
                break;
            }
            case 5:
            case 6: {
                in.readInt(); // the diary's owner
                Post post = post(in.readInt());
                if (post != null) {
                    if (msg == 5) post.likes.add(me); else post.likes.remove(me);
                }
                done(c, me, msg, post == null ? "Bài viết không còn" : null);
                break;
            }
            case 7: {
                int postId = in.readInt();
                GameServer.Account owner = ownerOf(postId);
                Post post = post(postId);
                String error = post == null ? "Bài viết không còn"
                        : owner != me && post.author != me ? "Bạn không thể xóa bài viết này" : null;
                if (error == null) owner.social.diary.remove(post);
                done(c, me, msg, error);
                break;
            }
            case 8: {
                GameServer.Account owner = GameServer.findId(in.readInt());
                Post post = post(in.readInt());
                int commentId = in.readInt();
                Post comment = null;
                for (Post k : post == null ? new ArrayList<Post>() : post.comments) {
                    if (k.id == commentId) comment = k;
                }
                String error = comment == null ? "Bình luận không còn"
                        : owner != me && comment.author != me ? "Bạn không thể xóa bình luận này" : null;
                if (error == null) post.comments.remove(comment);
                done(c, me, msg, error);
                break;
            }
            case 9: {
                GameServer.Account owner = GameServer.findId(in.readInt());
                String text = in.readUTF().trim();
                String error = owner == null || owner.name == null ? "Không tìm thấy người chơi"
                        : text.isEmpty() ? "Bài viết trống" : null;
                if (error == null) {
                    Post post = new Post();
                    post.id = nextPostId++;
                    post.author = me;
                    post.text = text;
                    owner.social.diary.add(0, post);
                    mine.diaryOwner = owner.id;
                    mine.diaryPage = 0;
                }
                done(c, me, msg, error);
                break;
            }
            case 10: {
                in.readInt(); // the diary's owner
                Post post = post(in.readInt());
                String text = in.readUTF().trim();
                String error = post == null ? "Bài viết không còn" : text.isEmpty() ? "Bình luận trống" : null;
                if (error == null) {
                    Post comment = new Post();
                    comment.id = nextPostId++;
                    comment.author = me;
                    comment.text = text;
                    post.comments.add(0, comment);
                }
                done(c, me, msg, error);
                break;
            }
            default:
                break;
        }
    }

    /** The result of a change of a diary (b 1, or b -1 and why), then the page on show again. */
    static void done(GameServer.Client c, GameServer.Account me, int msg, String error) throws IOException {
        GameServer.Packet p = reply(93, 3, msg);
        p.out.writeByte(error == null ? 1 : -1);
        if (error != null) p.out.writeUTF(error);
        c.send(p);
        if (error == null) sendDiary(c, me);
    }

    /** 93/3/1: a page of the diary the account looks at, newest first; then the first comments of its posts (93/3/4). */
    static void sendDiary(GameServer.Client c, GameServer.Account me) throws IOException {
        GameServer.Account owner = GameServer.findId(me.social.diaryOwner);
        if (owner == null) return;
        List<Post> posts = owner.social.diary;
        int from = Math.min(me.social.diaryPage * DIARY_PAGE, posts.size());
        GameServer.Packet p = reply(93, 3, 1);
        p.out.writeInt(owner.id);
        p.out.writeUTF(owner.name);
        p.out.writeByte(from == posts.size() ? -1 : 1);
        for (Post post : posts.subList(from, Math.min(from + DIARY_PAGE, posts.size()))) {
            p.out.writeInt(post.author.id);
            p.out.writeUTF(post.author.name);
            p.out.writeInt(0);                    // avatar
            p.out.writeUTF("");                   // title
            p.out.writeInt(post.author.power);
            p.out.writeInt(post.id);
            p.out.writeUTF(post.author.name);
            p.out.writeUTF(post.text);
            p.out.writeInt(0);                    // time
            p.out.writeInt(post.likes.size());
            p.out.writeInt(post.likes.contains(me) ? 1 : 0);
            p.out.writeBoolean(me.social.friends.contains(post.author));
        }
        c.send(p);
        for (Post post : posts.subList(from, Math.min(from + DIARY_PAGE, posts.size()))) {
            if (!post.comments.isEmpty()) sendComments(c, me, post, 0);
        }
    }

    /** 93/3/4: a page of the post's comments, newest first (none past the last page), or b -1 when the post has none. */
    static void sendComments(GameServer.Client c, GameServer.Account me, Post post, int page) throws IOException {
        GameServer.Packet p = reply(93, 3, 4);
        int from = post == null ? 0 : Math.min(Math.max(0, page) * COMMENT_PAGE, post.comments.size());
        if (post == null || post.comments.isEmpty()) {
            p.out.writeByte(-1);
        } else {
            p.out.writeByte(1);
            p.out.writeInt(post.id);
            for (Post k : post.comments.subList(from, Math.min(from + COMMENT_PAGE, post.comments.size()))) {
                p.out.writeInt(k.id);
                p.out.writeUTF(k.author.name);
                p.out.writeInt(k.author.id);
                p.out.writeUTF(k.author.name);
                p.out.writeInt(k.author.power);
                p.out.writeUTF(k.text);
                p.out.writeBoolean(me.social.friends.contains(k.author));
            }
        }
        c.send(p);
    }

    static Post post(int id) {
        GameServer.Account owner = ownerOf(id);
        if (owner != null) {
            for (Post p : owner.social.diary) {
                if (p.id == id) return p;
            }
        }
        return null;
    }

    static GameServer.Account ownerOf(int postId) {
        for (GameServer.Account a : GameServer.accounts) {
            for (Post p : a.social.diary) {
                if (p.id == postId) return a;
            }
        }
        return null;
    }
}
