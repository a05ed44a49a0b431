-- The tables of the ConstDB database that ResCapsV0 and XTalkCapsV0 read: the actions, the test tools,
-- and the results of the CATBASE action (capsule tests) in its versions 3 and 1.
-- A segment field holds 36 values separated by spaces.
CREATE TABLE IF NOT EXISTS action_description (action VARCHAR(64), action_version INT);

CREATE TABLE IF NOT EXISTS tool_description (
  tool_id INT PRIMARY KEY, tool VARCHAR(255), center VARCHAR(255), operation_type VARCHAR(255), description TEXT);

CREATE TABLE IF NOT EXISTS catbase_3_capsule_ (
  object_id VARCHAR(64), tool_id INT, tdate DATETIME, test_id INT, status VARCHAR(64), catbase_val TEXT,
  tcomment TEXT, operator VARCHAR(255), LabellingCode TEXT, ELowCor TEXT, EHighCor TEXT, ELowSeg TEXT,
  EHighSeg TEXT, NomiResLowCor TEXT, NomiResHighCor TEXT, NomiResLowSeg TEXT, NomiResHighSeg TEXT,
  ResLowCor TEXT, ResHighCor TEXT, ResLowSeg TEXT, ResHighSeg TEXT, XTalkMethod TEXT, XTalkModule TEXT,
  XTalkDataCor TEXT, XTalkDataSeg TEXT, Efficiency TEXT, StatusCaps TEXT, Report TEXT, Authors TEXT,
  Preamplifiers TEXT, MainAmplifier TEXT, ShapingTime TEXT, MCAType TEXT, CapsPosition TEXT, HighVoltage TEXT,
  TestCryostat TEXT, PT100 TEXT, Sources TEXT, Channel TEXT);

CREATE TABLE IF NOT EXISTS catbase_1_capsule_ LIKE catbase_3_capsule_;
