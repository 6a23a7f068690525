module namespace m = "urn:m";
declare variable $m:base := 10;
declare function m:add($x) { $x + $m:base };
