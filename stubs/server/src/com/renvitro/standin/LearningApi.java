// Stand-in campus server (test scope, never ships): mobile learning (survey/learning.md §6).
package com.renvitro.standin;

final class LearningApi extends Api {
    @Override
    void register(Dispatcher d) {
        // This area's endpoints register here (owner: ml), e.g. d.signed(B + "/path.html", c -> ok("field", value));
    }
}
