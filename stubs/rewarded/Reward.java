// Stand-in for the Google Mobile Ads SDK's reward item, which no registry serves: handed to the
// reward listener when a rewarded ad has been watched.
package rewarded;

public class Reward {
}
