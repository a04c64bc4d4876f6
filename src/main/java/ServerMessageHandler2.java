/*
 * Applies table events to the card table held by the TienLenTable singleton and to the local
 * player held in Dialogs.player. Most handlers first drop events whose roomId and tableId don't
 * match the table's. They then update ready and passed flags, player status, chips, the turn owner
 * and speech bubbles. The firstGame flag is set whenever seating changes and cleared when a game
 * ends, and onDeal reads it when checking the dealt hand. Several handlers dismiss the current
 * screen or set flags before the id check, so those effects happen for any table.
 */
import java.util.Vector;

public final class ServerMessageHandler2
{

	/**
	 * The host's entry is marked ready, and the local player's chip count is taken from its own
	 * entry in the participant list; inRound is cleared only after the loop.
	 */
	public final void onTableJoined( int roomId, int tableId, int hostId, int bet, Vector participants )
	{
		Dialogs.joinTienLenTable( roomId, tableId, hostId, bet, participants );
		TienLenTable.getInstance().firstGame = true;
		TienLenTable.getInstance().boardInProgress = false;
		for (int idx = 0; idx < participants.size(); ++idx)
		{
			PlayerItem player;
			if ( ( player = (PlayerItem) participants.elementAt(idx) ).id == hostId )
			{
				player.ready = true;
			}
			if (player.id == Dialogs.player.id)
			{
				Dialogs.player.setChips( player.chips );
			}
		}
		TienLenTable.getInstance().inRound = false;
	}

	public final void onSeatUpdate( int index, ButtonRow row )
	{
		TienLenTable.getInstance().firstGame = true;
		// Ready is cleared before the row is seated, so a newly seated player never starts out
		// ready.
		row.ready = false;
		TienLenTable.getInstance().setPlayer( index, row );
	}

	public final void onPlayerLeft(int playerId, int hostId)
	{
		TienLenTable.getInstance().firstGame = true;
		// After the removal, every remaining row loses its ready state and the host is reassigned;
		// any entry that still carries the leaving id is then set to status 3.
		TienLenTable.getInstance().removePlayer( playerId );
		TienLenTable table = TienLenTable.getInstance();
		for (int tableIndex = 0; tableIndex < table.players.size(); ++tableIndex)
		{
			ButtonRow row;
			( row = (ButtonRow) table.players.elementAt( tableIndex ) ).ready = false;
		}
		TienLenTable.getInstance().setHost( hostId );
		for (int playerIndex = 0; playerIndex < TienLenTable.getInstance().players.size(); ++playerIndex)
		{
			PlayerItem player;
			if ( ( player = (PlayerItem) TienLenTable.getInstance().players.elementAt(playerIndex) ).id == playerId )
			{
				player.status = 3;
			}
		}
	}

	public final void onReadyChanged( int playerId, boolean ready )
	{
		// The current screen is dismissed when the change concerns the local player, and this
		// happens before the players null check. Only the first row with a matching id is updated.
		if (playerId == Dialogs.player.id)
		{
			((BaseScreen) Display2.getCurrent()).dismiss();
		}
		TienLenTable table;
		if (( table = TienLenTable.getInstance() ).players == null)
			return;
		for (int u = 0; u < table.players.size(); ++u)
		{
			ButtonRow row;
			if (( row = (ButtonRow) table.players.elementAt( u ) ).id == playerId)
			{
				row.ready = ready;
				return;
			}
		}
	}

	public final void onStakeChanged( int roomId, int tableId, int stake )
	{
		if (TienLenTable.getInstance().roomId != roomId || TienLenTable.getInstance().tableId != tableId)
			return;
		( TienLenTable.getInstance() ).betAmount = stake;
		for (int u = 0; u < ( TienLenTable.getInstance() ).players.size(); ++u)
		{
			( (ButtonRow) ( TienLenTable.getInstance() ).players.elementAt( u ) ).ready = false;
		}
	}

	public final void onTextReceived( int roomId, int tableId, String text, int playerId )
	{
		if (TienLenTable.getInstance().roomId != roomId || TienLenTable.getInstance().tableId != tableId)
			return;

		TienLenTable.getInstance().showBubble( playerId, text );
	}

	public final void onPromptShown(int roomId, int tableId, String text)
	{
		if (((TienLenTable.getInstance()).tableId != tableId || (TienLenTable.getInstance()).roomId != roomId))
			return;
		SpeechBubble bubble = new SpeechBubble();
		bubble.setText(text);
		// The bubble takes seat argument 0, the same position onPassed uses for the local player,
		// and the turn then passes to the local player.
		bubble.placeBubble(50, 0);
		(TienLenTable.getInstance()).turnPlayerId = Dialogs.player.id;
	}

	public final void onDeal( int tableId, int roomId, Vector cards, int firstPlayerId, byte turnSeconds )
	{
		((BaseScreen) Display2.getCurrent()).dismiss();
		// The current screen has already been dismissed, even when the deal is for another table.
		// All ready flags are cleared before the round starts with the dealt cards.
		if (TienLenTable.getInstance().tableId != tableId || TienLenTable.getInstance().roomId != roomId)
			return;
		for (int u = 0; u < TienLenTable.getInstance().players.size(); ++u)
		{
			PlayerItem player;
			( player = (PlayerItem) TienLenTable.getInstance().players.elementAt( u ) ).ready = false;
		}
		TienLenTable.getInstance().startRound( firstPlayerId, turnSeconds, cards );
		// If the dealt cards form a special hand, judged with firstGame, a waiting notice is shown
		// and a packet built from 40, holding byte 53, roomId and tableId, goes out on the shared
		// connection.
		if (CardRules.hasSpecialHand( cards, TienLenTable.getInstance().firstGame ))
		{
			Dialogs.showWaiting(TextResources.lookup("forceFinish"));
			final DataPacket p = new DataPacket( 40 );
			p.writeByte(53);
			p.writeInt(roomId);
			p.writeInt(tableId);
			Network.connection.send( p );
		}
	}

	public final void onPlaceTaken( int roomId, int tableId, int playerId, byte place, int level, int chipsDelta )
	{
		// The placement is applied only while the table is the displayed screen and the ids match.
		if (!Display2.isCurrent(TienLenTable.getInstance()))
			return;
		if (TienLenTable.getInstance().roomId != roomId || TienLenTable.getInstance().tableId != tableId)
			return;
		TienLenTable.getInstance().setPlacement( playerId, place, level, chipsDelta );
	}

	public final void onCardsPlayed(int roomId, int tableId, int playerId, byte[] cards, int nextPlayerId)
	{
		// boardInProgress is set before the id check, so a play at another table still sets it.
		TienLenTable.getInstance().boardInProgress = true;
		if (TienLenTable.getInstance().tableId != tableId || TienLenTable.getInstance().roomId != roomId) {
			return;
		}
		TienLenTable.getInstance().applyPlay(playerId, cards, nextPlayerId);
	}

	public final void onGameEnd(int playerId, byte[] cards)
	{
		TienLenTable.getInstance().boardInProgress = false;
		TienLenTable.getInstance().firstGame = false;
		TienLenTable.getInstance().gameOver = true;
		// A playerId of -1 skips revealing cards.
		if (playerId != -1)
		{
			TienLenTable.getInstance().setTableCards( playerId, cards );
		}
	}

	public final void onPointsAwarded(int roomId, int tableId, int playerId, int points, String title)
	{
		// Zero awards are ignored, and an award is also dropped while the table is off screen
		// unless it belongs to the local player.
		if (points == 0)
			return;
		if (TienLenTable.getInstance().roomId != roomId || TienLenTable.getInstance().tableId != tableId)
			return;
		if (!Display2.isCurrent(TienLenTable.getInstance()) && playerId != Dialogs.player.id)
			return;
		String username = "";
		if (Dialogs.player.id == playerId)
		{
			// The local player's chips in Dialogs.player are raised as well as its entry in the
			// table list below.
			Dialogs.player.addChips( points );
		}
		for (int idx = 0; idx < (TienLenTable.getInstance()).players.size(); ++idx)
		{
			PlayerItem player;
			if (( player = (PlayerItem) (TienLenTable.getInstance()).players.elementAt(idx) ).id == playerId)
			{
				player.addChips( points );
				username = player.getTitle();
				break;
			}
		}
		// username stays empty when the player isn't in the list, which suppresses the bubble and
		// the signed amount; 50 shows as "+50" and -20 as "-20".
		if (!username.equals( "" ))
		{
			TienLenTable.getInstance().showBubble( playerId, title );
			TienLenTable.getInstance().showMessage( playerId, points > 0 ? ("+" + points) : ("" + points) );
		}
	}

	public final void onInstantWin( int roomId, int tableId, ByteBlock win )
	{
		((BaseScreen) Display2.getCurrent()).dismiss();
		if (TienLenTable.getInstance().tableId == tableId && TienLenTable.getInstance().roomId == roomId)
		{
			TienLenTable.getInstance().gameOver = true;
			if (win.cards != null)
			{
				TienLenTable.getInstance().setTableCards( win.playerId, win.cards );
			}
			TienLenTable.getInstance().showBubble( win.playerId, TextResources.lookup( "forceFinish" ) );
		}
		// This loop runs whatever the room and table ids are: the winner gets status 4 and every
		// other row gets status 3.
		for (int u = 0; u < TienLenTable.getInstance().players.size(); ++u)
		{
			PlayerItem player;
			if (( player = (PlayerItem) TienLenTable.getInstance().players.elementAt( u ) ).id == win.playerId)
			{
				player.status = 4;
			}
			else
			{
				player.status = 3;
			}
		}
	}

	public final void onPassed( int roomId, int tableId, int playerId, int nextPlayerId, boolean newRound )
	{
		if (TienLenTable.getInstance().tableId == tableId && TienLenTable.getInstance().roomId == roomId)
		{
			final TienLenTable table = TienLenTable.getInstance();
			// The passing player's row is marked through the four seat slots in seatOrder.
			for (int i = 0; i < 4; ++i)
			{
				ButtonRow row;
				if ((row = (ButtonRow) table.players.elementAt(table.seatOrder[i])) != null && row.id == playerId)
				{
					row.passed = true;
				}
			}
			// The bubble seat stays 0 for the local player; otherwise it is the seatOrder slot
			// whose row matches, or 4 if none does.
			int seat = 0;
			if (playerId != Dialogs.player.id)
			{
				while (seat < 4)
				{
					ButtonRow row = (ButtonRow) table.players.elementAt(table.seatOrder[seat]);

					if (row.id == playerId)
						break;

					++seat;
				}
			}
			String name = "";
			for (int idx = 0; idx < table.players.size(); ++idx)
			{
				ButtonRow row;
				if ((row = (ButtonRow) table.players.elementAt(idx)).id == playerId)
				{
					name = row.getTitle();
					break;
				}
			}
			String caption;
			// An empty name means the player is no longer in the list, so the bubble reads
			// exitBoard instead of skip.
			if (name.equals("")) {
			    caption = TextResources.lookup("exitBoard");
			} else caption = TextResources.lookup("skip");
			if (Display2.isCurrent(table))
			{
				SpeechBubble bubble = new SpeechBubble();
				bubble.setText(caption);
				bubble.placeBubble(30, seat);
			}
			table.turnPlayerId = nextPlayerId;
			// A new round clears the cards on the board and resets lastPlayedType to -1.
			if (newRound)
			{
				table.playedCards = new Vector();
				table.lastPlayedType = -1;
				table.lastPlayed = new byte[0];
			}
			// When the turn reaches the local player, whose row sits at seatOrder[0], the right
			// command is skip if no cards are selected and fire otherwise; on anyone else's turn
			// it is cleared.
			if (table.turnPlayerId == Dialogs.player.id)
			{
				byte[] codes = ((ButtonRow) table.players.elementAt(table.seatOrder[0])).getSelectedCodes();
				if (codes.length == 0)
				{
					table.rightCommand = table.skipButton;
				}
				else
				{
					table.rightCommand = table.fireButton;
				}
			}
			else
			{
				table.rightCommand = null;
			}
			// The deadline is in milliseconds: with turnSeconds 20 it is now plus 20000.
			table.turnDeadline = System.currentTimeMillis() + table.turnSeconds * 1000;
			table.consumeTurnFlag( nextPlayerId );
		}
	}

	public final void onKicked( int roomId, int tableId, int playerId )
	{
		if (TienLenTable.getInstance().roomId != roomId || TienLenTable.getInstance().tableId != tableId) {
			return;
		}
		TienLenTable.getInstance().removePlayer( playerId );
		// The OK item is created for every kick at this table, but the popup appears only when the
		// local player is the one removed.
		TienLenTable.getInstance().okKickButton = new MenuItem( 24, TextResources.lookup( "OK" ), TienLenTable.getInstance() );
		if (playerId == Dialogs.player.id)
		{
			PopupWidget.showMessage( TextResources.lookup( "youAreKicked" ), null, TienLenTable.getInstance().okKickButton, null );
		}
	}

	public ServerMessageHandler2()
	{

	}
}
