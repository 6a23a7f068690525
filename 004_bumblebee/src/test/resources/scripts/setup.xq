(: setup :)
