// Stand-in for the Google Mobile Ads SDK's reward listener, which no registry serves.
package ads;

import rewarded.Reward;

public interface RewardListener {
	void onRewardEarned(Reward reward);
}
