// Stand-in campus server (test scope, never ships): trade, profile and settings, friends' profiles, activities (SIA), schoolmates (survey/features.md §6).
package com.renvitro.standin;

final class FeaturesApi extends Api {
    @Override
    void register(Dispatcher d) {
        // This area's endpoints register here (owner: features), e.g. d.signed(B + "/path.html", c -> ok("field", value));
    }
}
