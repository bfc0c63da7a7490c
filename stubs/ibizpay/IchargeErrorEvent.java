// Stands in for /n software IBiz Pay's ibizpay.IchargeErrorEvent (the stand-in Icharge talks to no gateway and fires none).
package ibizpay;

public class IchargeErrorEvent {
}
