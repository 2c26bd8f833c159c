-- Tables of the program, for MariaDB. Load into an empty database, e.g. new_odds.
-- gameDate holds ISO text (2021-03-05T20:45), the form the code parses back.
SET NAMES utf8mb4 COLLATE utf8mb4_general_ci;

CREATE TABLE Sport (
    id INT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(100) NOT NULL
);

CREATE TABLE Country (
    id INT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(100) NOT NULL,
    prio BOOLEAN NOT NULL DEFAULT 0
);

CREATE TABLE League (
    id INT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(100) NOT NULL,
    sportId INT NOT NULL,
    countryId INT NOT NULL,
    prio BOOLEAN NOT NULL DEFAULT 0,
    scoringDiffLastGame INT NOT NULL DEFAULT 0,
    scoringTotal INT NOT NULL DEFAULT 0,
    winLossRatioHomeAndAway INT NOT NULL DEFAULT 0,
    winLossRatio INT NOT NULL DEFAULT 0,
    drawDiffHomeAway INT NOT NULL DEFAULT 0,
    drawDiffTotalGoals INT NOT NULL DEFAULT 0,
    drawWinningForm INT NOT NULL DEFAULT 0,
    drawWinningFormHomeAway INT NOT NULL DEFAULT 0,
    lookback INT NOT NULL DEFAULT 0,
    betMargin INT NOT NULL DEFAULT 0,
    lookbackHome INT NOT NULL DEFAULT 0,
    lookbackDraw INT NOT NULL DEFAULT 0,
    lookbackAway INT NOT NULL DEFAULT 0,
    betMarginHome INT NOT NULL DEFAULT 0,
    betMarginDraw INT NOT NULL DEFAULT 0,
    betMarginAway INT NOT NULL DEFAULT 0,
    parsedYear VARCHAR(20),
    lastParsedDate VARCHAR(32),
    parsedPage INT
);

CREATE TABLE Team (
    id INT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(100) NOT NULL,
    countryId INT NOT NULL,
    leagueId INT NOT NULL,
    lookbackHome INT NOT NULL DEFAULT 0,
    lookbackDraw INT NOT NULL DEFAULT 0,
    lookbackAway INT NOT NULL DEFAULT 0,
    marginHome INT NOT NULL DEFAULT 0,
    marginDraw INT NOT NULL DEFAULT 0,
    marginAway INT NOT NULL DEFAULT 0
);

CREATE TABLE SoccerResults (
    id INT AUTO_INCREMENT PRIMARY KEY,
    homeTeamId INT NOT NULL,
    awayTeamId INT NOT NULL,
    homeScore INT NOT NULL DEFAULT -1,
    awayScore INT NOT NULL DEFAULT -1,
    overtime BOOLEAN NOT NULL DEFAULT 0,
    odds1 FLOAT,
    oddsX FLOAT,
    odds2 FLOAT,
    gameDate VARCHAR(32) NOT NULL,
    season VARCHAR(20),
    leagueId INT NOT NULL,
    countryId INT NOT NULL,
    sportId INT
);

CREATE TABLE Settings (
    name VARCHAR(100) PRIMARY KEY,
    value VARCHAR(255)
);

CREATE TABLE ActiveBets (
    id INT AUTO_INCREMENT PRIMARY KEY,
    series INT NOT NULL,
    gameId INT NOT NULL,
    betType VARCHAR(20),
    bet FLOAT,
    odds FLOAT,
    done BOOLEAN NOT NULL DEFAULT 0
);

CREATE TABLE AnalysisBetTable (
    id INT AUTO_INCREMENT PRIMARY KEY,
    matchId INT NOT NULL,
    bet VARCHAR(20),
    betAmount FLOAT,
    betOdds FLOAT,
    status VARCHAR(20),
    coveredBetId INT
);

CREATE TABLE FibonacciBets (
    id INT AUTO_INCREMENT PRIMARY KEY,
    betSequence INT NOT NULL,
    matchId INT NOT NULL,
    odds FLOAT,
    betAmount FLOAT,
    status VARCHAR(20)
);

CREATE TABLE TotalGoalStatistics (
    leagueId INT NOT NULL,
    lookback INT NOT NULL,
    diff INT NOT NULL,
    homeWins INT NOT NULL DEFAULT 0,
    draws INT NOT NULL DEFAULT 0,
    awayWins INT NOT NULL DEFAULT 0,
    PRIMARY KEY (leagueId, lookback, diff)
);

CREATE TABLE ScoringDiffLastGamesStatistics LIKE TotalGoalStatistics;
CREATE TABLE WinLossRatioHomeAndAwayStatistics LIKE TotalGoalStatistics;
CREATE TABLE WinLossRatioStatistics LIKE TotalGoalStatistics;

INSERT INTO Sport (name) VALUES ('soccer');
INSERT INTO Settings (name, value) VALUES ('statisticsUpdated', '1970-01-01');
