/**
 * Input is capped at Dialogs.player.rank and each call drops only one digit. Blank input shows 0,
 * and unparsable or overflowing text leaves the output unchanged.
 */
final class AmountFieldAction implements Callback {
   private final TextField2 input;
   private final TextField2 output;
   private final int multiplier;

   AmountFieldAction(TextField2 source, TextField2 target, int multiplier) {
      this.input = source;
      this.output = target;
      this.multiplier = multiplier;
   }

   public final void onEvent(Object param) {
      if (!this.input.getText().trim().equals("")) {
         try {
            long value;
            if ((value = Long.parseLong(this.input.getText().trim())) > Dialogs.player.rank) {
               // over the limit: drop the last typed digit
               value /= 10L;
               this.input.setText(value + "");
               return;
            }

            this.output.setText(NumUtil.formatNumber(value * (long)this.multiplier));
         } catch (Exception e) {
         }

      } else {
         this.output.setText("0");
      }
   }
}
