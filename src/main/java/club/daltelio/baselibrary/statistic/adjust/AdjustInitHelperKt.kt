package club.daltelio.baselibrary.statistic.adjust
