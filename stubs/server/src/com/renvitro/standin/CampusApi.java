// Stand-in campus server (test scope, never ships): scores (ncApp UserXNsbypid/UserCJ/Theoverview/Courseinfo) and portal news (ncApp Article) (survey/features.md §6).
package com.renvitro.standin;

final class CampusApi extends Api {
    @Override
    void register(Dispatcher d) {
        // This area's endpoints register here (owner: features), e.g. d.signed(B + "/path.html", c -> ok("field", value));
    }
}
