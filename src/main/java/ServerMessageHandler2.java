import java.util.Vector;

public final class ServerMessageHandler2
{

	public final void onGameStart( int roomId, int tableId, int startingSeat, int phase, Vector participants )
	{
		Dialogs.joinTienLenTable( roomId, tableId, startingSeat, phase, participants );
		TienLenTable.getInstance().firstTurnEnabled = true;
		TienLenTable.getInstance().boardInProgress = false;
		for (int idx = 0; idx < participants.size(); ++idx)
		{
			PlayerItem player;
			if ( ( player = (PlayerItem) participants.elementAt(idx) ).id == startingSeat )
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
		TienLenTable.getInstance().firstTurnEnabled = true;
		row.ready = false;
		TienLenTable.getInstance().setPlayer( index, row );
	}

	public final void onRoundEnd(int removedSeat, int rematchCountdown)
	{
		TienLenTable.getInstance().firstTurnEnabled = true;
		TienLenTable.getInstance().removePlayer( removedSeat );
		TienLenTable table = TienLenTable.getInstance();
		for (int tableIndex = 0; tableIndex < table.players.size(); ++tableIndex)
		{
			ButtonRow row;
			( row = (ButtonRow) table.players.elementAt( tableIndex ) ).ready = false;
		}
		TienLenTable.getInstance().setHost( rematchCountdown );
		for (int playerIndex = 0; playerIndex < TienLenTable.getInstance().players.size(); ++playerIndex)
		{
			PlayerItem player;
			if ( ( player = (PlayerItem) TienLenTable.getInstance().players.elementAt(playerIndex) ).id == removedSeat )
			{
				player.status = 3;
			}
		}
	}

	public final void onReadyChanged( int seat, boolean selected )
	{
		if (seat == Dialogs.player.id)
		{
			((BaseScreen) Display2.getCurrent()).dismiss();
		}
		TienLenTable table;
		if (( table = TienLenTable.getInstance() ).players == null)
			return;
		for (int u = 0; u < table.players.size(); ++u)
		{
			ButtonRow row;
			if (( row = (ButtonRow) table.players.elementAt( u ) ).id == seat)
			{
				row.ready = selected;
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

	public final void onTextReceived( int roomId, int tableId, String text, int seat )
	{
		if (TienLenTable.getInstance().roomId != roomId || TienLenTable.getInstance().tableId != tableId)
			return;

		TienLenTable.getInstance().showBubble( seat, text );
	}

	public final void onPromptShown(int roomId, int tableId, String text)
	{
		if (((TienLenTable.getInstance()).tableId != tableId || (TienLenTable.getInstance()).roomId != roomId))
			return;
		SpeechBubble bubble = new SpeechBubble();
		bubble.setText(text);
		bubble.placeBubble(50, 0);
		(TienLenTable.getInstance()).turnSeat = Dialogs.player.id;
	}

	public final void onBoardUpdate( int boardId, int flags, Vector cards, int turnCount, byte totalRounds )
	{
		((BaseScreen) Display2.getCurrent()).dismiss();
		if (TienLenTable.getInstance().tableId != boardId || TienLenTable.getInstance().roomId != flags)
			return;
		for (int u = 0; u < TienLenTable.getInstance().players.size(); ++u)
		{
			PlayerItem player;
			( player = (PlayerItem) TienLenTable.getInstance().players.elementAt( u ) ).ready = false;
		}
		TienLenTable.getInstance().startRound( turnCount, totalRounds, cards );
		if (CardRules.hasSpecialHand( cards, TienLenTable.getInstance().firstTurnEnabled ))
		{
			Dialogs.showWaiting(TextResources.lookup("forceFinish"));
			final int boardId2 = boardId;
			final int flags2   = flags;
			final DataPacket p = new DataPacket( 40 );
			p.writeByte(53);
			p.writeInt(flags2);
			p.writeInt(boardId2);
			Network.connection.send( p );
		}
	}

	public final void onMoveApplied( int roomId, int tableId, int winnerSeat, byte rankBonus, int positionBonus, int basePoints )
	{
		if (!Display2.isCurrent(TienLenTable.getInstance()))
			return;
		if (TienLenTable.getInstance().roomId != roomId || TienLenTable.getInstance().tableId != tableId)
			return;
		TienLenTable.getInstance().setWinner( winnerSeat, rankBonus, positionBonus, basePoints );
	}

	public final void onDataReceived(int roomId, int tableId, int cardCount, byte[] payload, int channelId)
	{
		TienLenTable.getInstance().boardInProgress = true;
		if (TienLenTable.getInstance().tableId != tableId || TienLenTable.getInstance().roomId != roomId) {
			return;
		}
		TienLenTable.getInstance().applyPlay(cardCount, payload, channelId);
	}

	public final void onGameData(int resetFlag, byte[] data)
	{
		TienLenTable.getInstance().boardInProgress = false;
		TienLenTable.getInstance().firstTurnEnabled = false;
		TienLenTable.getInstance().turnSkipped = true;
		int i;
		if (( i = resetFlag ) != -1)
		{
			TienLenTable.getInstance().setTableCards( i, data );
		}
	}

	public final void onPointsAwarded(int roomId, int tableId, int seat, int points, String title)
	{
		if (points == 0)
			return;
		if (TienLenTable.getInstance().roomId != roomId || TienLenTable.getInstance().tableId != tableId)
			return;
		if (!Display2.isCurrent(TienLenTable.getInstance()) && seat != Dialogs.player.id)
			return;
		String username = "";
		if (Dialogs.player.id == seat)
		{
			Dialogs.player.addChips( points );
		}
		for (int idx = 0; idx < (TienLenTable.getInstance()).players.size(); ++idx)
		{
			PlayerItem player;
			if (( player = (PlayerItem) (TienLenTable.getInstance()).players.elementAt(idx) ).id == seat)
			{
				player.addChips( points );
				username = player.getTitle();
				break;
			}
		}
		if (!username.equals( "" ))
		{
			TienLenTable.getInstance().showBubble( seat, title );
			TienLenTable.getInstance().showMessage( seat, points > 0 ? ("+" + points) : ("" + points) );
		}
	}

	public final void onPlayerFinished( int roomId, int tableId, ByteBlock cards )
	{
		((BaseScreen) Display2.getCurrent()).dismiss();
		if (TienLenTable.getInstance().tableId == tableId && TienLenTable.getInstance().roomId == roomId)
		{
			TienLenTable.getInstance().turnSkipped = true;
			if (cards.data != null)
			{
				TienLenTable.getInstance().setTableCards( cards.size, cards.data );
			}
			TienLenTable.getInstance().showBubble( cards.size, TextResources.lookup( "forceFinish" ) );
		}
		for (int u = 0; u < TienLenTable.getInstance().players.size(); ++u)
		{
			PlayerItem player;
			if (( player = (PlayerItem) TienLenTable.getInstance().players.elementAt( u ) ).id == cards.size)
			{
				player.status = 4;
			}
			else
			{
				player.status = 3;
			}
		}
	}

	public final void onTurnChanged( int roomId, int tableId, int fromSeat, int toSeat, boolean appliedMove )
	{
		if (TienLenTable.getInstance().tableId == tableId && TienLenTable.getInstance().roomId == roomId)
		{
			final TienLenTable tt = TienLenTable.getInstance();
			final int newTurn = toSeat;
			final boolean cancel = appliedMove;
			final int index = fromSeat;
			for (int b2 = 0; b2 < 4; ++b2)
			{
				ButtonRow p;
				if ((p = (ButtonRow) tt.players.elementAt(tt.seatOrder[b2])) != null && p.id == index)
				{
					p.passed = true;
				}
			}
			int b4 = 0;
			if (index != Dialogs.player.id)
			{
				while (b4 < 4)
				{
					ButtonRow p2 = (ButtonRow) tt.players.elementAt(tt.seatOrder[b4]);

					if (p2.id == index)
						break;

					++b4;
				}
			}
			String s = "";
			for (int idx = 0; idx < tt.players.size(); ++idx)
			{
				ButtonRow row;
				if ((row = (ButtonRow) tt.players.elementAt(idx)).id == index)
				{
					s = row.getTitle();
					break;
				}
			}
			String caption;
			if (s.equals("")) {
			    caption = TextResources.lookup("exitBoard");
			} else caption = TextResources.lookup("skip");
			if (Display2.isCurrent(tt))
			{
				SpeechBubble pt = new SpeechBubble();
				pt.setText(caption);
				pt.placeBubble(30, b4);
			}
			tt.turnSeat = newTurn;
			if (cancel)
			{
				tt.playedCards = new Vector();
				tt.lastPlayedType = -1;
				tt.lastPlayed = new byte[0];
			}
			if (tt.turnSeat == Dialogs.player.id)
			{
				byte[] m = ((ButtonRow) tt.players.elementAt(tt.seatOrder[0])).getSelectedCodes();
				if (m.length == 0)
				{
					tt.rightCommand = tt.skipButton;
				}
				else
				{
					tt.rightCommand = tt.fireButton;
				}
			}
			else
			{
				tt.rightCommand = null;
			}
			tt.turnDeadline = System.currentTimeMillis() + tt.turnSeconds * 1000;
			tt.consumeTurnFlag( newTurn );
		}
	}

	public final void onKicked( int roomId, int tableId, int seat )
	{
		if (TienLenTable.getInstance().roomId != roomId || TienLenTable.getInstance().tableId != tableId) {
			return;
		}
		TienLenTable.getInstance().removePlayer( seat );
		TienLenTable.getInstance().playButton = new MenuItem( 24, TextResources.lookup( "OK" ), TienLenTable.getInstance() );
		if (seat == Dialogs.player.id)
		{
			PopupWidget.showMessage( TextResources.lookup( "youAreKicked" ), null, TienLenTable.getInstance().playButton, null );
		}
	}

	public ServerMessageHandler2()
	{

	}
}
