package watchers

/** The coupon field's watcher is the form's text watcher: mode 0 (NO_ACTION) keeps the text as typed. */
typealias CouponTextWatcher = cpf.CpfTextWatcher
